/*
 * Shows and edits a list of text and picture entries for the current shop, loaded from and saved
 * to an HTTP API. Network work runs off the UI thread in AsyncTasks and a Runnable, and each posts
 * an integer code to the activity's Handler, whose handleMessage closes the wait dialog, shows a
 * toast and usually reloads. Loading fills tempList in the background, and code 701 copies it into
 * list, which the adapter reads by position. Edit mode, toggled by the right title label, shows
 * selection marks and the delete bar. A picked picture comes back through onActivityResult, is
 * written to a private PNG file and is posted base64-encoded.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopDescription;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own Handler.Callback, so every background result is delivered to handleMessage on
 * the main thread through the handler built in onCreate.
 */
public class MBshopPicDesc extends BaseActivity implements Constant,
		Handler.Callback {
	/**
	 * Wait dialog opened by showWaitDialog; closeWaitDialog sets it back to null, so a second
	 * close does nothing.
	 */
	ProgressDialog dialog = null;
	/**
	 * Message codes 1 and 2 are the save and delete successes; the other codes used below are
	 * literals: 102 upload success, 701 list loaded, 703 request failure, 4003 and 20010 upload
	 * failure.
	 */
	private final int SAVE_DESCRIPTION_OK = 1;
	private final int DEL_DESCRIPTION_OK = 2;
	MyApp myApp;
	private LinearLayout backLayout;
	private TextView rightTv;
	private ListView listView;
	private TextView addPicTv, addContentTv;
	private Button delBtn;
	private LinearLayout delLayout;
	/**
	 * list is what the adapter shows and what selection and deletion read; tempList is filled by
	 * GetDataTask off the UI thread and copied into list only when code 701 is handled.
	 */
	private List<ShopDescription> list, tempList;
	private AdapterShopDescEdit adapterShopDesc;
	/**
	 * When true, getView shows the selection mark on every row; it is switched by the right title
	 * label and cleared after a successful delete.
	 */
	private boolean isEdit = false;
	Thread thread;
	/**
	 * Created in onCreate before any task can start, since every background path posts its result
	 * through it.
	 */
	private Handler handler;

	private ProgressDialog mProgressDialog;
	private TaskUploadImage mTaskUploadImage;

	private TextView tvTitle;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_shop_pic_desc);
		myApp = (MyApp) getApplication();
		// The handler must exist before refresh starts GetDataTask, which posts its result to it.
		handler = new Handler(this);
		list = new ArrayList<ShopDescription>();
		tempList = new ArrayList<ShopDescription>();
		findViews();
		setListeners();
		// The first load runs after the adapter is attached in findViews, so code 701 can update
		// the list as soon as it arrives.
		refresh();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的详情");
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("编辑");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		delLayout = (LinearLayout) findViewById(R.id.delLayout);
		addPicTv = (TextView) findViewById(R.id.addPicTv);
		addContentTv = (TextView) findViewById(R.id.addContentTv);
		listView = (ListView) findViewById(R.id.listView);
		delBtn = (Button) findViewById(R.id.delBtn);
		adapterShopDesc = new AdapterShopDescEdit();
		listView.setAdapter(adapterShopDesc);
		// A tap flips the row's selected flag in any mode; the mark is only drawn while isEdit is
		// true, and entering or leaving edit mode clears all flags again.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				System.out.println("select adapter :" + position);
				ShopDescription shopDescription=list.get(position);
				shopDescription.setSelected(!shopDescription.isSelected());
				adapterShopDesc.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Redraws the rows from list; callers must change list on the UI thread first.
	 */
	public void setListView(){
		adapterShopDesc.notifyDataSetChanged();
	}
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With an empty list the tap does nothing, and handling code 701 hides this label in that
		// case anyway.
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is cleared before each switch, so marks from an earlier edit session
				// never carry over into a delete.
				if (list != null && list.size() > 0) {
					 for (ShopDescription desc:list){
						 desc.setSelected(false);
					 }
					// The delete bar's visibility is used as the mode flag: hidden means enter
					// edit mode, shown means leave it.
					if (delLayout.getVisibility() == View.GONE) {
						rightTv.setText("取消");
						isEdit = true;
						setListView();
						delLayout.setVisibility(View.VISIBLE);
					} else {
						isEdit = false;
						setListView();
						rightTv.setText("编辑");
						delLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		addPicTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MBshopPicDesc.this,
						ActivityPictureChoice.class);
				// The receiver code and the full-picture flag are passed to the picture picker;
				// the chosen bitmap is read back from MyApp in onGainPicture, not from the result
				// intent.
				intent.putExtra("ReceiverCode",
						"com.evdevik.android.taxi.passenger.activity.action_picture_wjzb");
				intent.putExtra("isFullPic", true);
				// Request code 1581 must match the check in onActivityResult.
				startActivityForResult(intent,1581);
			}
		});

		addContentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShopCatetory();
			}
		});
		
		// Checks that at least one entry is selected before asking for confirmation;
		// DelShopDescTask builds the id list again from the same selection flags when it runs.
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder delIds=new StringBuilder();
				if (list != null && list.size() > 0) {
					for (ShopDescription desc:list){
						if(desc.isSelected()){
							// Ids are joined with a trailing comma, for example ids 12 and 15 give
							// "12,15,", so an empty builder means nothing is selected.
							delIds.append(desc.getId()).append(",");
						}
					}
				}
				if(delIds.toString().equals("")){
					myApp.displayToast("请至少选择一条记录");
				}else{
					// Drops the last comma, turning "12,15," into "12,15".
					String rIds=delIds.toString();
					if(rIds.length()>0){
						rIds=rIds.substring(0, rIds.length()-1);
					}
					comfirmDel();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 1581 starts an upload; a cancelled pick does nothing.
		if (requestCode == 1581) {
			if (resultCode == RESULT_OK) {
				onGainPicture();
			}
		}
	}

	public void onGainPicture() {
		// The picker leaves the chosen bitmap in MyApp; when it is null nothing is written or
		// uploaded.
		Bitmap bm = myApp.getSelectAlbumPhotoBitmap();
		if (bm != null) {
			System.out.println("bm.getWidth():" + bm.getWidth());
			System.out.println("bm.getHeight():" + bm.getHeight());
			FileOutputStream outputStream = null;
			try {
				String tempImage = "temp_wjzb_response.png";
				// The same private file name is reused, so each pick overwrites the previous
				// temporary PNG.
				outputStream = openFileOutput(tempImage, Context.MODE_PRIVATE);
				// PNG at quality 100; the upload thread starts only when compress reports success.
				boolean compressRs = bm.compress(Bitmap.CompressFormat.PNG, 100,
						outputStream);
				if (compressRs) {
					String imageProfileName = tempImage;

					// The thread gets the file name, not a full path, because
					// Utils.File2StrByBase64AfterEncoded also receives this activity as context
					// for reading it.
					thread = new Thread(new UpladImageThread(
							MBshopPicDesc.this, imageProfileName));
					thread.start();
					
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
	/**
	 * 获取数据
	 */
	private void refresh() {
		// Without a network only a toast is shown, so list keeps its current contents.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(
					R.string.no_network));
			return;
		}
		// This dialog is closed by handleMessage when GetDataTask posts its result code.
		showWaitDialog("正在获取数据…");
		new GetDataTask().execute();
	}

	/**
	 * 显示等待框
	 * 
	 * @param title
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		// Cancelling only hides the dialog; the running request continues and its message still
		// arrives.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 关闭等待框
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Posts a code with no payload to handleMessage.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 处理提示消息
	@Override
	public boolean handleMessage(Message msg) {
		// Every code first closes the wait dialog, including those from save, delete and upload,
		// which open none, where the call does nothing.
		closeWaitDialog();
		// Save, delete and upload successes all reload the list, so it always shows what the
		// server holds.
		switch (msg.what) {
		case SAVE_DESCRIPTION_OK:
			myApp.displayToast("保存成功");
			refresh();
			break;
		case DEL_DESCRIPTION_OK:
			myApp.displayToast("删除成功");
			isEdit=false;
			rightTv.setText("编辑");
			delLayout.setVisibility(View.GONE);
			refresh();
			break;
		// Upload success, sent both by UpladImageThread and by TaskUploadImage.
		case 102:
			myApp.displayToast("上传成功");
			refresh();
			break;
		case 701:
			// The copy happens here on the UI thread, so the adapter never reads a list that
			// GetDataTask is still filling.
			list.clear();
			list.addAll(tempList);
			setListView();
			System.out.println("list.size():"+list.size());
			// The edit label is shown only when there is at least one entry; after a "no_data"
			// reply it is hidden.
			if (list != null && list.size() > 0) {
				rightTv.setVisibility(View.VISIBLE);
				setListView();
			} else {
				rightTv.setVisibility(View.GONE);
			}
			break;
		// 703 is the general failure code: every task starts with it and keeps it unless a success
		// is parsed, so a failed load also shows this toast.
		case 703:
			myApp.displayToast("保存失败");
			break;
		// 20010 comes from a "login_error" upload result, 4003 from every other upload failure;
		// both show the same toast.
		case 4003:
		case 20010:
			myApp.displayToast("上传失败");
			break;
		default:
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which the plain
		// Handler built in onCreate leaves empty.
		return false;
	}

	/**
	 * 添加详情
	 */
	private void dialogShopCatetory() {
		// The content view is set after show because the dialog window is only ready then.
		final AlertDialog dlg = new AlertDialog.Builder(MBshopPicDesc.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_input);
		// 允许弹出软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		TextView tvTitle = (TextView) window
				.findViewById(R.id.messageTv);
		tvTitle.setText("添加文字");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		final ClearEditText editText = (ClearEditText) window
				.findViewById(R.id.editText);
		editText.setHint("输入描述文字");
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		// Empty text keeps the dialog open with a hint toast; otherwise the dialog closes and the
		// text is posted by SaveShopDescTask.
		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String editValue = editText.getText().toString();
				if (TextUtils.isEmpty(editValue)) {
					myApp.displayToast("输入描述文字");
					return;
				} else {
					dlg.cancel();
					SaveShopDescTask task = new SaveShopDescTask();
					task.setInputValue(editValue);
					task.execute();
				}
			}
		});
	}
	
	/**
	 * 确认删除
	 */
	private void comfirmDel() {
		final AlertDialog dlg = new AlertDialog.Builder(MBshopPicDesc.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView tvTitle = (TextView) window
				.findViewById(R.id.messageTv);
		tvTitle.setText("确定要删除吗？");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		// Confirming starts DelShopDescTask, which reads the current selection flags from list.
		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				DelShopDescTask delTask = new DelShopDescTask();
				delTask.execute();

			}
		});
	}
	
	/**
	 * index must be a valid position in list; only the flag changes, so the caller must refresh
	 * the view itself.
	 */
	public void setSelectList(int index, boolean selected) {
		ShopDescription desc=list.get(index);
		desc.setSelected(selected);
	}
	
	/**
	 * Reads the outer list and isEdit directly, so a redraw after any change to them shows the new
	 * state.
	 */
	public class AdapterShopDescEdit extends BaseAdapter implements Constant{

		/**
		 * Collects the picture paths of the entries present when the adapter is built.
		 */
		ArrayList<String> reviewpicture = new ArrayList<String>();
		int height;

		public AdapterShopDescEdit() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen height in pixels, used to size the picture when the list holds a single
			// entry.
			height=dm.heightPixels;
			if (list != null) {
				for(ShopDescription descPic:list){
					if (descPic.getPicPath()!=null) {
						reviewpicture.add(descPic.getPicPath());
					}
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the view's tag, so each row inflates its
		 * layout and looks up its children only once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MBshopPicDesc.this).inflate(R.layout.shop_desc_item_edit, null);
				holder.contentTv=(TextView) convertView.findViewById(R.id.contentTv);
				holder.picImage=(ImageView) convertView.findViewById(R.id.picImage);
				holder.selectCheckBox=(ImageView) convertView.findViewById(R.id.selectCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShopDescription desc=list.get(position); 
			// Outside edit mode the mark is hidden; inside it the icon follows the entry's
			// selected flag.
			if(isEdit){
				if(desc.isSelected()){
					holder.selectCheckBox.setImageResource(R.drawable.icon_option_selected);
				}else{
					holder.selectCheckBox.setImageResource(R.drawable.icon_option);
				}
				holder.selectCheckBox.setVisibility(View.VISIBLE);
			}else{
				holder.selectCheckBox.setVisibility(View.GONE);
			}
			
			if (desc!=null) {
				if (desc.getPicPath()!=null) {
					// Picture paths are relative to the API base URL, so the full address is the
					// base string followed by the path.
					String urlStr = convertView.getResources().getString(R.string.api_http_url);
					Glide.with(MBshopPicDesc.this)
							.load(urlStr + desc.getPicPath())
							.centerCrop()				            
				            .diskCacheStrategy(DiskCacheStrategy.ALL)
				            .placeholder(R.drawable.ic_stub)
				            .crossFade()
				            .into(holder.picImage);
					// A lone picture fills the width at a third of the screen height, for example
					// 640 pixels on a 1920-pixel-high screen.
					if(list.size()==1){
						ViewGroup.LayoutParams lp = holder.picImage.getLayoutParams();    
						lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height= height/3; 
						holder.picImage.setLayoutParams(lp);
					}
					holder.picImage.setVisibility(View.VISIBLE);
				}else {
					holder.picImage.setVisibility(View.GONE);
				}
				
				// Rows hide the parts they lack, so an entry can show a picture, text or both.
				if (desc.getDescContent()!=null) {
					holder.contentTv.setText(desc.getDescContent());
					holder.contentTv.setVisibility(View.VISIBLE);
					System.out.println("====:"+desc.getDescContent());
				}else {
					holder.contentTv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView picImage;
			TextView contentTv;
			ImageView selectCheckBox;
		}
	}

	/**
	 * 获取详情数据
	 *
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Posts the phone number, password and shop id, parses the reply into tempList and always
		 * sends one result code.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// the list the adapter shows changes on the UI thread only (701)
			tempList.clear();
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String url = getResources().getString(R.string.api_http_url);
			url += "/app/miaobi/getShopDescriptionList.faces";
			// 带密码的参数放在请求体中提交
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpPost request = new HttpPost(url);
			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger
					.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger
					.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", curShop.getId()
					+ ""));
			// Starts as 703 so any exception or an "error" reply reports a failure.
			Message msg = new Message();
			msg.what = 703;
			try {
				request.setEntity(new UrlEncodedFormEntity(paramArray, "utf-8"));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					if (!response.equals("error")) {
						// A "no_data" reply still reports 701, with tempList left empty by the
						// clear above, so the shown list becomes empty.
						if (response.equals("no_data")) {
							msg.what = 701;
						} else if (!response.equals("")) {
							// Each array element becomes one ShopDescription built from its JSON
							// object.
							JSONArray array = new JSONArray(response);
							tempList.clear();
							if (array == null || array.length() <= 0) {
								myApp.displayToast("没有更多数据了");
							} else {
								for (int i = 0; array != null && array.length() > 0
										&& i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									ShopDescription desc = new ShopDescription(obj);
									tempList.add(desc);
								}
							}
						}
						// Any reply other than "error", including an empty one, counts as loaded.
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent in finally, so exactly one code reaches handleMessage whatever path the
				// request takes.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts one new text entry for the current shop; setInputValue must be called before execute.
	 */
	private class SaveShopDescTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private String inputValue;

		public void setInputValue(String inputValue) {
			this.inputValue = inputValue;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url);
			httpUrl += "/app/miaobi/saveShopDescription.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger
					.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger
					.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", curShop.getId()
					+ ""));
			paramArray.add(new BasicNameValuePair("content", inputValue));

			// Only an HTTP 200 reply whose JSON Result is "OK" changes this to
			// SAVE_DESCRIPTION_OK; everything else leaves 703.
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray,
						"utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				System.out.println("发送请求" + httpRequest);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("response", response);
					// The return runs inside try, so finally still sends the 703 message and
					// closes the connection manager.
					if (response == null) {
						return null;
					}
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					// A reply without a Result key throws JSONException, which leaves the code at
					// 703.
					if (jsonObj.getString("Result").equals("OK")) {
						msg.what = SAVE_DESCRIPTION_OK;
					} else {
						msg.what = 703;
					}
				} else {
					msg.what = 703;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the ids of all selected entries as one comma-separated "descIds" value and reports
	 * success or failure to handleMessage.
	 */
	private class DelShopDescTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url);
			httpUrl += "/app/miaobi/deleteShopDescription.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger
					.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger
					.getPassword()));
			// Same joining as the delete button: ids 12 and 15 give "12,15".
			StringBuilder delIds=new StringBuilder();
			if (list != null && list.size() > 0) {
				for (ShopDescription desc:list){
					if(desc.isSelected()){
						delIds.append(desc.getId()).append(",");
					}
				}
			}
			String rIds=delIds.toString();
			if(rIds.length()>0){
				rIds=rIds.substring(0, rIds.length()-1);
			}
			// With no selection this would be an empty string, but the delete button only opens
			// the confirmation when something is selected.
			paramArray.add(new BasicNameValuePair("descIds",rIds));

			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray,
						"utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				System.out.println("发送请求" + httpRequest);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					Log.i("response", response);
					if (response == null) {
						return null;
					}
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getString("Result").equals("OK")) {
						msg.what = DEL_DESCRIPTION_OK;
					} else {
						msg.what = 703;
					}
				} else {
					msg.what = 703;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Sent in finally, so the handler gets exactly one code even when the request
				// throws.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Runnable that uploads the temporary PNG for the current shop and posts 102 on success or
	 * 4003 or 20010 on failure.
	 */
	public class UpladImageThread implements Runnable, Constant {
		Context mContext;
		MyApp myApp;
		Activity activity;
		String imagePath;

		/**
		 * 构造方法
		 */
		public UpladImageThread(Context context, String picPath) {
			// The context must be an Activity, since it is cast to reach MyApp.
			mContext = context;
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			this.imagePath = picPath;
			Log.d("TAXI_PASSENGER", "Thread UpladImageThread started...");
		}

		/**
		 * 执行
		 */
		public void run() {
			// Interruption is checked once, before the request starts.
			if (!Thread.currentThread().isInterrupted()) {
				HttpClient httpclient = new DefaultHttpClient();
				String url = mContext.getResources()
						.getString(R.string.api_http_url);
				url += "/app/miaobi/uploadPic.faces";
				// 结果消息
				Message msg = new Message();
				msg.what = 4003;
				// Fields sent: phone number, password, base64 picture text and shop id.
				Map<String, String> params = new HashMap<String, String>();
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				
				String imageStr = Utils.File2StrByBase64AfterEncoded(
						MBshopPicDesc.this, imagePath);
				params.put("strbase64", imageStr);
				
				Shop curShop = myApp.getCurShop();
				params.put("shopId", "" + curShop.getId());
				Log.d("TAXI_PASSENGER", "url:" + url);
				String response = StreamUtil
						.sendHttpClientPOSTRequestString4ReturnId(url, params,
								"utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// A null reply becomes an empty string, which fails JSON parsing and leaves the
				// result null, giving 4003.
				response = response == null ? "" : response.trim();
				JSONObject json = null;
				String reslt = null;
				try {
					json = new JSONObject(response);
					reslt = json.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (reslt == null) {
					msg.what = 4003;
				} else if (reslt.equals("forbidden")) {
					msg.what = 4003;
				} else if (reslt.equals("login_error")) {
					// Only a login error gets its own code; "forbidden", "error", an unknown
					// result and a missing result all post 4003 or keep the starting 4003.
					msg.what = 20010;
				} else if (reslt.equals("error")) {
					msg.what = 4003;
				} else if (reslt.equals("OK")) {
					// Success also needs a "Msg" field; without it the code stays 4003.
					try {
						String iconPath = json.getString("Msg");
						Log.d("TAXI_PASSENGER", "success upload:" + iconPath);
						msg.what = 102;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posts through the activity's handler, so the toast and reload run on the main
				// thread.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * AsyncTask variant of the upload that sends the passenger id and stores the returned path
	 * with setPassengerIcon in MyApp.
	 */
	private class TaskUploadImage extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj = null;
			// 检查网络
			if (!Utils.isNetworkAvailable(MBshopPicDesc.this)){
				obj = Utils.getNetworkErrorJson();
			}else {
				// Publishing progress moves dialog creation onto the UI thread through
				// onProgressUpdate.
				publishProgress(1);
				String urlStr = getResources().getString(R.string.api_http_url);
				urlStr += "/taxi_passenger/uploadPic.faces";
				// 创建要提交的参数
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// 读取传入的图片
				String imageStr = Utils.File2StrByBase64AfterEncoded(
						MBshopPicDesc.this, params[0]);
				pairs.add(new BasicNameValuePair("strbase64", imageStr));
				pairs.add(new BasicNameValuePair("passengerId", myApp
						.getCurPassenger().getId()));
				// Utils.doHttpPost returns the parsed JSON reply that onPostExecute reads.
				obj = Utils.doHttpPost(MBshopPicDesc.this, urlStr, pairs);
			}
			return obj;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(MBshopPicDesc.this, null,
					"正在上传，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						// 取消
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task through the mTaskUploadImage
							// field.
							if (mTaskUploadImage != null) {
								mTaskUploadImage.cancel(true);
								mTaskUploadImage = null;
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 关闭进度框
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// A missing Result key leaves resultCode null, which is handled as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				// 服务器无响应
				Utils.toastServerError(MBshopPicDesc.this);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				// 提示：请检查网络
				Utils.toastNetworkError(MBshopPicDesc.this);
			} else if (TextUtils.equals(resultCode, "OK")) {
				// Only the "OK" branch posts 102, so the list reloads after a successful upload;
				// other results just toast.
				try {
					String iconPath = result.getString("Msg");
					myApp.setPassengerIcon(iconPath);
					Message msg = new Message();
					msg.what = 102;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(MBshopPicDesc.this, "上传失败！", Toast.LENGTH_LONG);
			}
		}

	}
}
