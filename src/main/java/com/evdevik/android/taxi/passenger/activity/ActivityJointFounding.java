/*
 * Lets the signed-in passenger check joint-founder status and, when allowed, apply with a company
 * name, licence number, licence picture, province and city. On open, a background task fetches
 * invite counts, and handleMessage on the main thread uses them to show founder details, a
 * progress hint, or the application form. Every background job reports back only by sending a
 * Message with a numeric what code to the shared handler. When founder details exist, a second
 * task loads service department groups into passengerList, which TreeViewAdapter shows in the
 * expandable list. A successful submission calls refresh again so the status view is reloaded.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.City;
import com.evdevik.android.taxi.passenger.entity.Founder;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.PassengerList;
import com.evdevik.android.taxi.passenger.entity.PassengerListSub;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.ImageShowerFullPic;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so every result code from the worker threads ends up in
 * handleMessage.
 */
public class ActivityJointFounding extends Activity implements Handler.Callback,
		Constant {
	MyApp myApp;
	/**
	 * Shared by the wait dialog and the send dialog; closeProgressDialog dismisses whichever was
	 * shown last.
	 */
	ProgressDialog dialog = null;
	private LinearLayout backLayout;
	private TextView tvTitle;
	private ClearEditText companyName;// 公司名称
	private ClearEditText businessLicence;// 营业执照

	private ImageView businessLicenceImage;// 营业执照
	private Button submitBtn;
	private LinearLayout provinceLayout;
	private LinearLayout cityLayout;
	private TextView provinceText;
	private TextView cityText;

	/**
	 * The chosen licence picture, handed to the full-screen viewer when the picture is tapped
	 * again.
	 */
	private Bitmap ident1Bitmap;// 营业执照Bimap
	private TextView ident1SelectTv;

	/**
	 * Set to today's date by SaveFounderTask and sent as startDate.
	 */
	private String time;// 时间发送服务器参数

	/**
	 * Name of the internal-storage file holding the saved licence picture. It stays null until a
	 * picture is picked, which lets submit require one, and SaveFounderTask reads the same file
	 * back.
	 */
	private String licence;// 营业执照发送服务器执照key
	/**
	 * Request code for the picture picker; the province and city pickers use 1589 and 1590, and
	 * onActivityResult tells them apart by these values.
	 */
	private int REQUEST_IDENT_PIC1 = 4;

	private LinearLayout datumLayout;// 资料填写布局
	private LinearLayout txt_layout;

	private TextView personTv;// 晋升所需推荐人数提示
	private LinearLayout detailLayout;// 联合创始详情

	private TextView companyNameTv;// 公司名称
	private TextView startDateTv;// 合作起始时间
	private TextView endDateTv;// 合作截至时间

	private TextView statusTv;// 状态

	private ExpandableListView firstList;

	/**
	 * Filled from the count response: existing holds hadInviteDepartCount and maxPerson holds
	 * canFounderDepartCount.
	 */
	int maxPerson = 0;
	int existing = 0;

	private Founder founder;
	private Handler handler;
	private TreeViewAdapter adapterPassgerlsit;
	/**
	 * Shared between the adapter, which reads it on every draw, and handleMessage, which appends
	 * list results to it.
	 */
	List<PassengerList> passengerList = new ArrayList<PassengerList>();
	/**
	 * Holds the thread running the latest SaveFounderTask.
	 */
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.joint_founding);
		myApp = (MyApp) getApplication();
		this.handler = new Handler(this);
		// findViews must run before setListeners and refresh, because both use the views and the
		// adapter it sets up.
		findViews();
		setListeners();
		refresh();
	}

	/**
	 * 刷新界面
	 */
	private void refresh() {
		// Without a network only a toast is shown and no task starts, so the layouts stay as they
		// are.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(
					R.string.no_network));
		} else {
			// handleMessage closes this dialog when the task's message arrives.
			showWaitDialog("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u2026");
			new ServiceBureauTask().execute();
		}
	}

	private void findViews() {
		this.tvTitle = (TextView) this.findViewById(R.id.title);
		this.tvTitle.setText("\u8054\u5408\u521b\u59cb");
		this.backLayout = (LinearLayout) findViewById(R.id.backLayout);
		companyName = (ClearEditText) findViewById(R.id.companyName);
		businessLicence = (ClearEditText) findViewById(R.id.businessLicence);
		businessLicenceImage = (ImageView) findViewById(R.id.businessLicenceImage);
		provinceLayout = (LinearLayout) findViewById(R.id.provinceLayout);
		cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
		ident1SelectTv = (TextView) findViewById(R.id.ident1SelectTv);
		provinceText = (TextView) findViewById(R.id.provinceText);
		cityText = (TextView) findViewById(R.id.cityText);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		datumLayout = (LinearLayout) findViewById(R.id.datumLayout);
		txt_layout = (LinearLayout) findViewById(R.id.txt_layout);
		personTv = (TextView) findViewById(R.id.personTv);
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		companyNameTv = (TextView) findViewById(R.id.companyNameTv);
		startDateTv = (TextView) findViewById(R.id.startDateTv);
		endDateTv = (TextView) findViewById(R.id.endDateTv);
		statusTv = (TextView) findViewById(R.id.statusTv);
		firstList = (ExpandableListView) findViewById(R.id.firstList);
		// Built with the application context, which the adapter uses only to inflate rows.
		this.adapterPassgerlsit = new TreeViewAdapter(getApplicationContext());
		this.firstList.setAdapter(adapterPassgerlsit);
		// Removes the default expand indicator from the group rows.
		firstList.setGroupIndicator(null);
	}

	private void setListeners() {
		this.backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJointFounding.this.finish();
			}
		});
		businessLicenceImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ident1SelectTv becomes visible only after a picture has been chosen, so its
				// visibility decides between opening the picker and showing the chosen image full
				// screen.
				if (ident1SelectTv.getVisibility() == View.GONE) {
					Intent intent = new Intent(ActivityJointFounding.this,
							ActivityPictureChoice.class);
					ActivityJointFounding.this.startActivityForResult(intent,
							REQUEST_IDENT_PIC1);
				} else {
					Intent i = new Intent(ActivityJointFounding.this,
							ImageShowerFullPic.class);
					i.putExtra("bitmap", ident1Bitmap);
					ActivityJointFounding.this.startActivity(i);
				}
			}
		});
		// Lets the user replace a picture that has already been chosen.
		ident1SelectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityJointFounding.this,
						ActivityPictureChoice.class);
				ActivityJointFounding.this.startActivityForResult(intent,
						REQUEST_IDENT_PIC1);
			}
		});

		provinceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityJointFounding.this,
						ActivityProvince.class);
				ActivityJointFounding.this.startActivityForResult(intent, 1589);
			}
		});

		cityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityJointFounding.this,
						SelectCity.class);
				String provinceTextString = provinceText.getText().toString();
				// Province text shorter than two characters counts as not selected; a chosen
				// province is passed to the city picker.
				if (provinceTextString.length() < 2) {
					myApp.displayToast("\u8bf7\u9009\u62e9\u7701\u4efd!");
				} else {
					intent.putExtra("province", provinceTextString);
					startActivity(intent);
					ActivityJointFounding.this.startActivityForResult(intent,
							1590);
				}
			}

			// 不做任何事，城市页面只通过 startActivityForResult 打开
			private void startActivity(Intent intent) {
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check is repeated in submitFounder.
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(ActivityJointFounding.this
							.getResources().getString(R.string.no_network));
				} else {
					submit();
				}
			}
		});

	}

	/**
	 * Fetches invite counts for the current passenger. It sends one message from finally: 701 with
	 * the raw response under "result", 4003 when the server replies "error", or the default 703
	 * when the request throws. It returns null, so results travel only through the handler.
	 */
	private class ServiceBureauTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources()
					.getString(R.string.api_http_url);
			url += "/taxi_passenger/getInviteDartmentCount.faces";
			url += "?phoneNum=" + passenger.getPhoneNum();
			url += "&password=" + passenger.getPassword();
			// Logs only the part of the URL before the password parameter.
			Log.d("TAXI_PASSENGER", "url:"
					+ url.substring(0, url.indexOf("&password=")));

			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {

				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				response = response.trim();
				if (response.equals("error")) {
					msg.what = 4003;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finally releases the connection and posts the message in every case, so the wait
				// dialog is closed even after a failure.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}
	}

	/**
	 * Loads the service department groups and is started only after the count response contains a
	 * founder entry. The replies forbidden and error map to 4003, and login_error maps to 20010,
	 * which handleMessage treats through its default branch. A JSON array becomes a list of
	 * PassengerList objects sent as 716.
	 */
	private class GetDepartLevelTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources()
					.getString(R.string.api_http_url);
			url += "/taxi_passenger/getInviteDartmentLevel.faces";
			url += "?phoneNum=" + passenger.getPhoneNum();
			url += "&password=" + passenger.getPassword();
			Log.d("TAXI_PASSENGER", "url:"
					+ url.substring(0, url.indexOf("&password=")));

			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {

				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					// If parsing fails partway, the exception is caught before msg.what changes,
					// so 703 is sent and the partial list is dropped.
					JSONArray jons = new JSONArray(response);
					List<PassengerList> fetched = new ArrayList<PassengerList>();
					for (int i = 0; i < jons.length(); i++) {
						PassengerList pl = new PassengerList(
								jons.getJSONObject(i));
						fetched.add(pl);
					}
					msg.obj = fetched;
					msg.what = 716;
				}
				// Returning here still runs finally, so the message is sent before the method
				// exits.
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}
	}

	/**
	 * 提交所有内容到服务器
	 */
	public void submit() {
		// Checks fields in a fixed order and shows a toast only for the first one that fails. For
		// example, with the company name filled but no licence number, the picture, province and
		// city are not checked.
		if (TextUtils.isEmpty(companyName.getText().toString())) {
			myApp.displayToast("\u516c\u53f8\u540d\u79f0\u5fc5\u987b\u586b\u5199!");
		} else if (TextUtils.isEmpty(businessLicence.getText().toString())) {
			myApp.displayToast("\u8425\u4e1a\u6267\u7167\u53f7\u5fc5\u987b\u586b\u5199!");
		} else if (TextUtils.isEmpty(licence)) {
			myApp.displayToast("\u8bf7\u9009\u62e9\u8425\u4e1a\u6267\u7167!");
		} else if (provinceText.getText().length() < 2) {
			myApp.displayToast("\u8bf7\u9009\u62e9\u7701\u4efd!");
		} else if (cityText.getText().length() < 2) {
			myApp.displayToast("\u8bf7\u9009\u62e9\u57ce\u5e02!");
		} else {
			submitFounder();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extras are read only on RESULT_OK, so cancelling any picker keeps the earlier choice.
		if (requestCode == REQUEST_IDENT_PIC1) {
			if (resultCode == RESULT_OK) {
				// A fixed file name, so a newly picked picture overwrites the earlier saved file.
				licence = "licence.png";
				// The picker hands the bitmap back through MyApp rather than through the Intent.
				ident1Bitmap = myApp.getSelectAlbumPhotoBitmap();
				onGainPicture(licence, businessLicenceImage);
				ident1SelectTv.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 1589) {
			if (resultCode == RESULT_OK) {
				String selectProvince = data.getStringExtra("selectProvince");
				provinceText.setText(selectProvince);
			}
		} else if (requestCode == 1590) {
			if (resultCode == RESULT_OK) {
				City selectCity = (City) data.getSerializableExtra("city");
				cityText.setText(selectCity.getName());
			}
		}

	}

	/**
	 * Writes the bitmap held in MyApp to private internal storage under picName and shows it in
	 * imageView. If MyApp holds no bitmap, nothing is written and the view is unchanged.
	 */
	public void onGainPicture(String picName, ImageView imageView) {

		log("####onGainPicture");
		Bitmap bm = myApp.getSelectAlbumPhotoBitmap();
		log("bm:" + bm);
		if (bm != null) {

			FileOutputStream outputStream = null;

			try {
				outputStream = this.openFileOutput(picName, Context.MODE_PRIVATE);

				// PNG is lossless, so Bitmap.compress ignores the quality argument. The image view
				// updates only if compression reports success.
				boolean compressRs = bm.compress(Bitmap.CompressFormat.PNG, 60,
						outputStream);
				log("\u4fdd\u5b58\u5230\u5185\u90e8\u5b58\u50a8\uff1a" + compressRs);
				if (compressRs) {
					imageView.setImageBitmap(bm);
				}

				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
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

	protected void showWaitDialog(String title) {
		// Stored in the shared field, so handleMessage's closeProgressDialog dismisses it.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		//允许取消
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// Cancelling the load dialog also closes the activity, and the running task is not
				// stopped.
				finish();
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "\u6b63\u5728\u53d1\u9001\uff0c\u8bf7\u7a0d\u540e\u2026");
		dialog.setCancelable(true);
		//允许取消
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Only dismisses the dialog; the send thread keeps running and its result still
				// reaches handleMessage.
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Setting the field to null makes a repeated call do nothing, as happens for code 701,
		// where handleMessage calls this twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void submitFounder() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(this.getResources().getString(
					R.string.no_network));
		} else {
			showProgressDialog();
			// Runs the upload on a plain thread; its result returns through the handler as 4001,
			// 703 or 4003.
			thread = new Thread(new SaveFounderTask(this));
			thread.start();
		}
	}

	private void log(String text) {
		Log.e("ServiceSendTask", text);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Closes any open dialog before acting on the result, whatever the code.
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			closeProgressDialog();
			if (msg.getData() != null) {
				try {
					String result = msg.getData().getString("result");
					System.out.println("====result:" + result);
					JSONObject jsonObj = new JSONObject(result);
					// Both counts arrive as strings and are parsed to int.
					existing = Integer.valueOf(jsonObj
							.getString("hadInviteDepartCount"));
					maxPerson = Integer.valueOf(jsonObj
							.getString("canFounderDepartCount"));
					// When the response has a founder object, the detail view replaces the form
					// and the hint, and the department list is fetched.
					if (jsonObj.has("founder")) {
						// 查询服务部名单
						new GetDepartLevelTask().execute();
						founder = new Founder(jsonObj.getJSONObject("founder"));// 合作人详情
						companyNameTv.setText(founder.getCompanyName());
						startDateTv.setText(founder.getStartDate());
						endDateTv.setText(founder.getEndDate());
						statusTv.setText(founder.getStatus());
						detailLayout.setVisibility(View.VISIBLE);
						datumLayout.setVisibility(View.GONE);
						txt_layout.setVisibility(View.GONE);
					} else {
						// Without founder data, existing 3 and maxPerson 5 shows the hint with 5,
						// while existing 5 and maxPerson 5 shows the form.
						if (existing < maxPerson) {
							datumLayout.setVisibility(View.GONE);
							txt_layout.setVisibility(View.VISIBLE);
							personTv.setText("\u670d\u52a1\u90e8\u63a8\u8350\u4eba\u6570\u8fbe" + maxPerson
									+ "\u4f4d\u65f6\u664b\u5347\u8054\u5408\u521b\u59cb\u4eba\u3002");
						} else {
							datumLayout.setVisibility(View.VISIBLE);
							txt_layout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case 716:
			if (msg.obj != null) {
				// Appends to the list rather than replacing it.
				passengerList.addAll((List<PassengerList>) msg.obj);
			}
			adapterPassgerlsit.notifyDataSetChanged();
			break;
		case 703:
			myApp.displayToast("\u4fdd\u5b58\u5931\u8d25");
			break;
		case 4001:
			myApp.displayToast("\u63d0\u4ea4\u6210\u529f\uff0c\u7b49\u5f85\u5ba1\u6838");
			//查找联合创始信息
			refresh();
			break;
		case 4003:
			myApp.displayToast("\u67e5\u8be2\u5931\u8d25");
			break;
		default:
			closeProgressDialog();
			break;
		}
		// Returning false hands the message on to the Handler's own handleMessage, which does
		// nothing in the base Handler.
		return false;
	}

	/**
	 * Posts the application form and the licence picture. It must be built with an Activity,
	 * because the constructor casts the context to one.
	 */
	public class SaveFounderTask implements Runnable, Constant {

		Context mContext;
		MyApp myApp;
		Activity activity;

		public SaveFounderTask(Context context) {

			this.mContext = context;
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			Log.d("TAXI_PASSENGER", "Thread SaveFounderTask started...");
		}

		@Override
		public void run() {

			// If the thread is already interrupted, no request is made and no message is posted.
			if (!Thread.currentThread().isInterrupted()) {
				String url = mContext.getResources().getString(
						R.string.api_http_url);

				url += "/taxi_passenger/saveFounder.faces";
				Message msg = new Message();
				msg.what = 4003;
				Map<String, String> params = new HashMap<String, String>();
				// Reads back the file that onGainPicture saved under licence and encodes it as
				// base64.
				String imageStr = Utils.File2StrByBase64AfterEncoded(
						ActivityJointFounding.this, licence);

				Calendar cal = Calendar.getInstance();
				// The start date is today, formatted as yyyy-MM-dd.
				time = CommMethod.formatDate(cal.getTime(), "yyyy-MM-dd");
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				params.put("pic1base64", imageStr);
				params.put("province", provinceText.getText().toString());
				params.put("city", cityText.getText().toString());
				params.put("companyName", companyName.getText().toString());
				params.put("startDate", time);
				params.put("businessLicense", businessLicence.getText()
						.toString());

				Log.d("TAXI_PASSENGER", "1url:" + url);
				System.out.println("1url:" + url);

				String response = StreamUtil
						.sendHttpClientPOSTRequestString4ReturnId(url, params,
								"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);
				
				// Only the exact replies "ok" and "error" change the code; a null or any other
				// reply keeps 4003.
				if (response != null) {
					response = response.trim();
					if (response.equals("error")) {
						msg.what = 703;
					} else if (response.equals("ok")) {
						msg.what = 4001;
					}
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Two-level list over passengerList: each group is one PassengerList, and its children are the
	 * entries from getPassger(). Every row is inflated fresh, and convertView is not reused.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {

		Context parentContext;

		public TreeViewAdapter(Context view) {
			parentContext = view;
		}

		// 该方法决定每个子选项的外观
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(parentContext).inflate(
					R.layout.passger_list_sub, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.timeText);

			// The cast assumes every entry of getPassger() is a PassengerListSub.
			PassengerListSub sub = (PassengerListSub) passengerList.get(groupPosition)
					.getPassger().get(childPosition);
			// Concatenating "" turns the values into text, so a null becomes the word null.
			holder.nameText.setText(sub.getName() + "");
			holder.timeText.setText(sub.getTime() + "");
			return convertView;
		}

		// 取指定分组的子选项数
		@Override
		public int getChildrenCount(int groupPosition) {
			return passengerList.get(groupPosition).getPassger().size();
		}

		// 取分组的数据
		@Override
		public Object getGroup(int groupPosition) {
			return passengerList.get(groupPosition);
		}

		// 取分组的数目
		@Override
		public int getGroupCount() {
			return passengerList.size();
		}

		// 取分组的ID
		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as IDs, which matches hasStableIds returning false.
			return groupPosition;
		}

		// 该方法决定每个组选项的外观
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			convertView = LayoutInflater.from(parentContext).inflate(
					R.layout.passger_list, null);
			TextView levelText = (TextView) convertView
					.findViewById(R.id.levelText);
			TextView timeText = (TextView) convertView
					.findViewById(R.id.countText);
			PassengerList passengerLists = passengerList.get(groupPosition);
			timeText.setText(passengerLists.getCount() + "");
			// Every group gets the same fixed label; only the count differs.
			levelText.setText("\u670d\u52a1\u90e8\u540d\u5355");
			return convertView;
		}

		// 取子选项ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 取子选项数据
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return passengerList.get(groupPosition).getPassger().get(childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children can't be selected, so tapping a child row does nothing.
			return false;
		}

	}

	/**
	 * Holds the two text views of a child row; getChildView fills a new one on each call.
	 */
	static class ViewHolder {
		TextView nameText;
		TextView timeText;

	}
}
