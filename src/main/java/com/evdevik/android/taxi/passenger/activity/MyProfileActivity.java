/*
 * Lets the signed-in passenger view and edit their profile: name, gender, age, phone number and
 * avatar. initData fills the views from MyApp's current Passenger. Picker activities return their
 * choices through onActivityResult, matched by the request codes 1581 (photo), 1582 (gender) and
 * 1583 (age). Saving the profile and uploading a new avatar each run on a background Runnable that
 * posts a numeric result code to the main-thread handler. handleMessage then shows a toast,
 * reloads the avatar or finishes the activity.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.UpdateUserInfoTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本资料设置的Activity
 */
public class MyProfileActivity extends Activity implements Constant, Handler.Callback {
	private CircularImage myIconImgeView;
	private Button backBtn;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private LinearLayout profileLayout;
	private LinearLayout sexLayout;
	private LinearLayout ageLayout;
	private LinearLayout phoneLayout;
	private TextView phoneNumText;
	private TextView genderText;
	private TextView ageText;
	/**
	 * Starts as "男" and is what updateUserInfo sends to UpdateUserInfoTask; the popup click
	 * handler in initPopupWindow overwrites it with "1" or "2".
	 */
	private String sex = "男";
	private boolean valueChange = false;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private ClearEditText nameEdit;
	InputMethodManager manager;
	private ImageView arrowImageView;
	private Button submitBtn;
	/**
	 * Set when the name is edited or a gender or age pick comes back; the back handler logs it
	 * before finishing.
	 */
	private boolean passengerInfoIsChange = false;
	/**
	 * Created in onCreate on the main thread with this activity as callback, so messages sent from
	 * worker threads run in handleMessage on the UI thread.
	 */
	private Handler handler;
	private MyApp myApp;
	/**
	 * Holds the most recently started worker. updateUserInfo interrupts a live one before
	 * replacing it, while onGainPicture and updatePassengerInfo simply overwrite the reference.
	 */
	Thread thread;
	private ProgressDialog mProgressDialog;
	/**
	 * Cleared by the upload dialog's cancel listener after it cancels the task.
	 */
	private TaskUploadImage mTaskUploadImage;

	/**
	 * Every broadcast delivered here takes the same path as a successful 1581 result:
	 * onGainPicture reads the picked bitmap from MyApp.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("9999####onReceive(" + intent + ")");
			onGainPicture();
		}
	};

	public void setValueChange(boolean valueChange) {
		this.valueChange = valueChange;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Exposes the main-thread handler so code holding this activity can post result codes to
	 * handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profile);
		// myApp must be set before findViews, because findViews calls initData, which reads the
		// current passenger from it.
		myApp = ((MyApp) getApplication());
		// Created before any worker can start, since the workers call handler.sendMessage without
		// a null check.
		handler = new Handler(this);

		findViews();
		setListeners();

	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
		sexLayout = (LinearLayout) findViewById(R.id.sexLayout);
		ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		tvTitle.setText(getResources().getString(R.string.my_Profile_title));
		phoneNumText = (TextView) findViewById(R.id.phoneNumText);
		nameEdit = (ClearEditText) findViewById(R.id.nameEdit);
		genderText = (TextView) findViewById(R.id.genderText);
		ageText = (TextView) findViewById(R.id.ageText);
		myIconImgeView = (CircularImage) findViewById(R.id.myIconImgeView);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		// Runs only after every view is found, because it writes into them. It also runs before
		// setListeners, so the initial setText calls don't trigger the text watchers.
		initData();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// the number may have been changed meanwhile (ActivityPhoneNumber)
		phoneNumText.setText(myApp.getCurPassenger().getPhoneNum());
	}

	private void setListeners() {
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				log("passengerInfoIsChange==" + passengerInfoIsChange);
				finish();
			}
		});

		profileLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this,
						ActivityPictureChoice.class);
				intent.putExtra(
						"ReceiverCode",
						"com.evdevik.android.taxi.passenger.activity.action_picture_wjzb");
				// Request code 1581 is matched in onActivityResult, where a RESULT_OK reply leads
				// to onGainPicture.
				startActivityForResult(intent, 1581);
			}
		});

		// The avatar image opens the same chooser with the same request code as the profile row,
		// so both end in onGainPicture.
		findViewById(R.id.myIconImgeView).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(MyProfileActivity.this,
								ActivityPictureChoice.class);
						intent.putExtra(
								"ReceiverCode",
								"com.evdevik.android.taxi.passenger.activity.action_picture_wjzb");
						startActivityForResult(intent,
								1581);
					}
				});

		sexLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyProfileActivity.this,
						SelectSexDialogActivity.class);
				// On RESULT_OK, the "selectStr" extra of the 1582 reply is written into
				// genderText.
				startActivityForResult(intent,
						1582);
			}
		});

		ageLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyProfileActivity.this,
						SelectAgeDialogActivity.class);
				startActivityForResult(intent,
						1583);
			}
		});

		phoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(MyProfileActivity.this, ActivityPhoneNumber.class);
				// Started without a result code; onRestart re-reads the phone number when this
				// activity comes back to the front.
				startActivity(i);
			}
		});

		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Only edits made after setListeners reach here, so the name loaded by initData
			// doesn't count as a change.
			@Override
			public void afterTextChanged(Editable s) {
				passengerInfoIsChange = true;
			}
		});

		ageText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edi = (EditText) v;
			}
		});

		genderText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// genderText changes from a 1582 result or the popup mark the value as changed.
			@Override
			public void afterTextChanged(Editable s) {
				setValueChange(true);
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Sends whatever name, age and gender are shown right now, with no empty-name or
				// network check, unlike updateUserInfo.
				updatePassengerInfo();
			}
		});

	}

	// 修改昵称
	public void updateUserInfo() {
		// Each failed check shows a toast and starts nothing; the progress dialog opens only when
		// a worker is about to start.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else if (TextUtils.isEmpty(nameEdit.getText())) {
			myApp.displayToast("请输入姓名");
		} else {
			String name = nameEdit.getText().toString();
			showProgressDialog();
			// A previous worker that is still running is interrupted before the new one takes its
			// place in thread.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new UpdateUserInfoTask(this, name, sex, 1));
			thread.start();
		}
	}

	ProgressDialog dialog = null;

	/**
	 * Cancelling only dismisses the dialog; the worker keeps running and its result still arrives
	 * in handleMessage.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Because dialog is nulled after dismissal, a second call does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled, so a cancelled picker leaves the views unchanged.
		if (requestCode == 1581
				&& resultCode == RESULT_OK) {
			log("REQUEST_SET_PHOTO_DETAIL");
			onGainPicture();

		}

		if (requestCode == 1582
				&& resultCode == RESULT_OK) {
			// The 1582 and 1583 branches read the extra straight from data, so the pickers must
			// return an Intent with RESULT_OK.
			String selectStr = data.getStringExtra("selectStr");
			genderText.setText(selectStr);
			passengerInfoIsChange = true;
		}

		if (requestCode == 1583
				&& resultCode == RESULT_OK) {
			String selectStr = data.getStringExtra("selectStr");
			ageText.setText(selectStr);
			passengerInfoIsChange = true;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {

		// Codes 102 and 103 come from the upload and save workers and leave the progress dialog
		// alone, since those paths never open it. Code 4003, the workers' fallback, reaches the
		// default branch and its toast text comes from USresultEnum.
		switch (msg.what) {
		case 102:
			loadPic(myApp.getCurPassenger().getIconPath());
			break;
		case 103:
			myApp.displayToast("信息已经保存");
			finish();
			break;
		case 10000:
			closeProgressDialog();
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 20010:
			closeProgressDialog();
			myApp.displayToast("登录失败");
			break;
		case 30006:
			closeProgressDialog();
			myApp.displayToast("修改成功");
			finish();
			break;
		default:
			closeProgressDialog();
			myApp.displayToast(USresultEnum.getMsg(msg.what));
			break;

		}

		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}

	public void initData() {
		Passenger curPassenger = myApp.getCurPassenger();
		// With no current passenger, every view keeps its layout default. A null field on the
		// passenger likewise leaves its view untouched.
		if (curPassenger != null) {
			if (curPassenger.getPhoneNum() != null) {
				phoneNumText.setText(curPassenger.getPhoneNum());
			}

			System.out.println("---curPassenger.getName():"
					+ curPassenger.getName());

			if (curPassenger.getName() != null) {
				nameEdit.setText(curPassenger.getName());
			}

			if (curPassenger.getAge() != null) {
				ageText.setText(curPassenger.getAge());
			}

			if (curPassenger.getSex() != null) {
				genderText.setText(curPassenger.getSex());
			}
			// The avatar is fetched only when an icon path is stored; otherwise CircularImage
			// keeps whatever the layout gives it.
			if (!TextUtil.isEmpty(curPassenger.getIconPath())) {
				loadPic(curPassenger.getIconPath());
			}
		}
	}

	PopupWindow pop;
	View view;

	private void initPopupWindow() {

		// The popup is built once and reused. Its width is taken from sexLayout, which is 0 until
		// that layout has been measured.
		if (pop == null) {
			view = getLayoutInflater().inflate(R.layout.popup_window, null);
			pop = new PopupWindow(view, sexLayout.getWidth(),
					LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(true);

			LinearLayout manLayout = (LinearLayout) view
					.findViewById(R.id.manLayout);
			final TextView sexTypeText = (TextView) view
					.findViewById(R.id.sexTypeText);

			// The single option always offers the gender opposite to the one shown. For example,
			// with genderText at "男" the option reads "女"; tapping it sets sex to "2", genderText
			// to "女" and the option back to "男".
			if (genderText.getText().equals("男")) {
				sexTypeText.setText("女");
			} else {
				sexTypeText.setText("男");
			}

			manLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sexTypeText.getText().equals("男")) {
						setSex("1");
						genderText.setText("男");
						sexTypeText.setText("女");
					} else {
						setSex("2");
						genderText.setText("女");
						sexTypeText.setText("男");
					}
					arrowImageView.setImageResource(R.drawable.arrow_down);
					pop.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that reaches the activity hides the soft keyboard for the focused view and
		// closes the gender popup if it has been built.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			if (pop != null) {
				arrowImageView.setImageResource(R.drawable.arrow_down);
				pop.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	public void onGainPicture() {
		log("####onGainPicture");
		// The bitmap is handed over through MyApp rather than through the result Intent; a null
		// bitmap ends the method silently.
		Bitmap bm = myApp.getSelectAlbumPhotoBitmap();
		log("bm:" + bm);
		if (bm != null) {
			FileOutputStream outputStream = null;
			try {
				// A fixed name in app-private storage, so MODE_PRIVATE replaces the previous pick
				// each time. Only the name, not a full path, is passed on to the upload worker.
				String imageProfileName = "temp_wjzb_response.png";
				outputStream = this.openFileOutput(imageProfileName,
						Context.MODE_PRIVATE);
				// PNG is lossless, so Bitmap.compress ignores the quality value of 50 here.
				boolean compressRs = bm.compress(CompressFormat.PNG, 50,
						outputStream);
				log("保存到内部存储：" + compressRs);
				// The preview is updated and the upload started only after the file was written.
				// On a failed compress, the old avatar stays.
				if (compressRs) {
					String imagePath = imageProfileName;
					myIconImgeView.setImageBitmap(bm);

					thread = new Thread(new UpladImageThread(this, imagePath));
					thread.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so it is released even when openFileOutput or
				// compress throws.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void loadPic(String path) {
		String url = getResources().getString(R.string.api_http_url);
		// Plain concatenation with no separator added, so the base URL string and the stored icon
		// path together must form the full address.
		String imageUrl = url + path;
		loadImage(myIconImgeView, imageUrl, R.drawable.tx);
	}

	private void loadImage(ImageView imageView, String url, int id) {
		try {
			// The placeholder is set first, so the view never shows a stale avatar while loading.
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			// A non-null return replaces the placeholder at once. On a null return the placeholder
			// stays, and the CallbackImpl built around the view has been handed to the loader.
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AsyncTask version of the avatar upload. publishProgress(1) moves to the UI thread, where
	 * onProgressUpdate opens a cancelable dialog. onPostExecute closes that dialog and maps the
	 * JSON "Result" to a toast or to message 102.
	 */
	private class TaskUploadImage extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json;
			// Without a network the request is skipped and the ready-made error JSON goes straight
			// to onPostExecute.
			if (!Utils.isNetworkAvailable(MyProfileActivity.this)) {
				json = Utils.getNetworkErrorJson();
			} else {
				publishProgress(1);
				String urlStr = getResources().getString(R.string.api_http_url);
				urlStr += "/taxi_passenger/uploadPic.faces";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				String imageStr = Utils.File2StrByBase64AfterEncoded(
						MyProfileActivity.this, params[0]);
				nameValuePairs
						.add(new BasicNameValuePair("strbase64", imageStr));

				nameValuePairs.add(new BasicNameValuePair("passengerId",
						myApp.getCurPassenger().getId()));

				json = Utils.doHttpPost(MyProfileActivity.this, urlStr,
						nameValuePairs);
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(MyProfileActivity.this,
					null, "正在上传，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (mTaskUploadImage != null) {
								mTaskUploadImage.cancel(true);
								mTaskUploadImage = null;
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;
			try {
				// If "Result" is missing, resultCode stays null and the empty-check branch reports
				// a server error.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(MyProfileActivity.this);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(MyProfileActivity.this);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					String iconPath = result.getString("Msg");
					// The new icon path is stored first, so the 102 message's loadPic reads the
					// updated path from the current passenger.
					myApp.setPassengerIcon(iconPath);
					Message msg = new Message();
					msg.what = 102;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(MyProfileActivity.this, "上传失败！",
						Toast.LENGTH_LONG);
			}
		}
	}

	private void log(String string) {
		// Every message from this activity is logged at error level under a fixed tag.
		Log.e("ServiceSendTask", string);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	public void updatePassengerInfo() {
		thread = new Thread(new UpdatePassengerInfoThread(this));
		thread.start();
	}

	/**
	 * Saves the profile. It posts phone number, password and the current name, age and gender text
	 * as a form, then maps the trimmed plain-text reply to a message code. "ok" maps to 103 and
	 * "login_error" to 20010. Anything else, including a null reply, stays at 4003.
	 */
	public class UpdatePassengerInfoThread implements Runnable, Constant {
		String imagePath;
		Activity activity;
		MyApp myApp;
		Context mContext = null;

		public UpdatePassengerInfoThread(Context context) {
			this.mContext = context;
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			Log.d("TAXI_PASSENGER", "Thread UpdatePassengerInfoThread started...");
		}

		@Override
		public void run() {
			// The interrupt flag is checked once before the request; an interrupt during the POST
			// doesn't stop it.
			if (!Thread.currentThread().isInterrupted()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				String url = mContext.getResources().getString(
						R.string.api_http_url);
				url += "/taxi_passenger/updatePassengerInfo.faces";

				Message msg = new Message();
				// 4003 is the fallback, so unrecognised or missing replies still reach
				// handleMessage and produce a toast.
				msg.what = 4003;
				Map<String, String> params = new HashMap<String, String>();
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				params.put("realName", nameEdit.getText().toString());
				params.put("age", ageText.getText().toString());
				params.put("gender", genderText.getText().toString());

				Log.d("TAXI_PASSENGER", "url:" + url);
				String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params,"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if (response != null) {
					response = response.trim();
					if (response.equals("forbidden")) {
						msg.what = 4003;
					} else if (response.equals("login_error")) {
						msg.what = 20010;
					} else if (response.equals("error")) {
						msg.what = 4003;
					} else if (response.equals("ok")) {
						// Only non-empty values are copied, so a blank field keeps the passenger's
						// stored value.
						if (!CommMethod.isEmpty(nameEdit.getText().toString())) {
							curPassenger.setName(nameEdit.getText().toString());
						}
						if (!CommMethod.isEmpty(genderText.getText().toString())) {
							curPassenger.setSex(genderText.getText().toString());
						}
						if (!CommMethod.isEmpty(ageText.getText().toString())) {
							curPassenger.setAge(ageText.getText().toString());
						}
						// The updated passenger is pushed back into MyApp only while logged in;
						// the local object is changed either way.
						if (myApp.isLogin()) {
							myApp.SetCurPassenger(curPassenger);
						}
						msg.what = 103;
					}
				}
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Uploads the saved avatar file as base64 along with the passenger's credentials and id. It
	 * expects a JSON reply whose "Result" is compared case-sensitively, using "OK" here rather
	 * than the lowercase "ok" of the profile update.
	 */
	public class UpladImageThread implements Runnable, Constant {
		String imagePath;
		Activity activity;
		MyApp myApp;
		Context mContext = null;

		public UpladImageThread(Context context, String picPath) {
			this.mContext = context;
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			imagePath = picPath;
			Log.d("TAXI_PASSENGER", "Thread UpladImageThread started...");
		}

		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				String url = mContext.getResources().getString(
						R.string.api_http_url);
				url += "/taxi_passenger/uploadPic.faces";

				Message msg = new Message();
				msg.what = 4003;
				Map<String, String> params = new HashMap<String, String>();
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				String imageStr = Utils.File2StrByBase64AfterEncoded(
						MyProfileActivity.this, imagePath);
				params.put("strbase64", imageStr);
				params.put("passengerId", curPassenger.getId());

				Log.d("TAXI_PASSENGER", "url:" + url);
				
				String response = StreamUtil
						.sendHttpClientPOSTRequestString4ReturnId(url, params,"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);

				JSONObject json = null;
				String reslt = null;
				try {
					// A null reply becomes an empty string, which JSONObject rejects. The
					// JSONException leaves reslt null and the message at 4003.
					response = response == null ? "" : response.trim();
					json = new JSONObject(response);
					reslt = json.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (reslt != null) {
					if (reslt.equals("forbidden")) {
						msg.what = 4003;
					} else if (reslt.equals("login_error")) {
						msg.what = 20010;
					} else if (reslt.equals("error")) {
						msg.what = 4003;
					} else if (reslt.equals("OK")) {
						// An "OK" reply without a "Msg" field throws here, leaving the code at
						// 4003 and the stored icon path unchanged.
						try {
							String iconPath = json.getString("Msg");
							log("###iconPath===" + iconPath);
							myApp.setPassengerIcon(iconPath);
							msg.what = 102;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Sent on every pass, so the UI always hears back: 102 makes handleMessage reload
				// the avatar from the new path.
				handler.sendMessage(msg);

			}
		}
	}
	
	
}
