/*
 * Shows one shop's name, address and a server-loaded list of descriptions, and offers navigation
 * to the shop in Baidu Maps and a jump to the payment screen. onCreate reads the shop, shopId and
 * category from the intent, then refresh starts GetShopTask (only when no shop object arrived) and
 * GetDataTask in the background. Background workers report back by posting a Message with a
 * numeric what code to handler, and handleMessage runs those on the main thread, closing the wait
 * dialog and updating views. The shop and list fields are shared between these workers and the UI.
 * A picked picture goes through onActivityResult, onGainPicture and UpladImageThread, and ends in
 * code 102, which reloads the data.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterShopDesc;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the handler built in onCreate passes every posted message to
 * handleMessage.
 */
public class MBshopDetail extends BaseActivity implements Constant, Handler.Callback{
	
	/**
	 * Application object that supplies the current passenger, current shop, current location and
	 * toasts to every worker here.
	 */
	MyApp myApp;
	/**
	 * Holds the most recently started upload thread, replaced on each successful picture save.
	 */
	Thread thread;

	private AdapterShopDesc adapterShopDesc;
	private Handler handler;
	ProgressDialog dialog = null;	

	private Shop shop;
	private LinearLayout backLayout;
	private LinearLayout naviLayout;
	private TextView addressTv;
	private TextView tvTitle;
	private Button payBtn;
	private ListView listView;
	private String shopId;
	/**
	 * Starts empty, so the pay button finds no picture before the first load, and handleMessage
	 * replaces it with each list a load returns.
	 */
	private List<ShopDescription> list = new ArrayList<ShopDescription>();
	/**
	 * Read by the upload progress dialog's cancel listener, which cancels the task it refers to
	 * and clears the field.
	 */
	private TaskUploadImage mTaskUploadImage;
	private ProgressDialog mProgressDialog;
	/**
	 * Carried unchanged from the incoming intent to the payment screen.
	 */
	private ProductCategory curCategory;
	
	/**
	 * Message codes shared with literal codes such as 102, 701 and 703; handleMessage reacts to 1,
	 * 2, 102, 701 and 703, and any other code only closes the wait dialog.
	 */
	private final int SAVE_DESCRIPTION_OK = 1;
	private final int LOAD_SHOP_OK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_shop_detail);
		myApp = (MyApp) getApplication();
		// Created on the main thread with this activity as callback, so messages sent from worker
		// threads are handled on the UI thread.
		handler = new Handler(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// shopId is checked second, so an explicit "shopId" extra overrides the id of a passed
			// shop; for example, a shop with id 5 plus shopId "7" loads data for "7", while the
			// title still shows the passed shop.
			if(bundle.getSerializable("shop") != null){
				shop = (Shop)bundle.getSerializable("shop");
				shopId = "" + shop.getId();
			}
			if(bundle.getString("shopId") != null){
				shopId = bundle.getString("shopId");
			}
			curCategory = (ProductCategory) bundle.getSerializable("category");
		}
		// Views must be found before listeners are attached to them, and refresh comes last
		// because its results update those views.
		findViews();
		setListeners();
		refresh();
	}
	
	
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		naviLayout = (LinearLayout) findViewById(R.id.naviLayout);
		addressTv = (TextView) findViewById(R.id.addressTv);
		payBtn = (Button) findViewById(R.id.payBtn);
		listView = (ListView) findViewById(R.id.listView);
		// Fills the header only when a shop was passed in; otherwise it runs again after
		// GetShopTask posts LOAD_SHOP_OK.
		setShopData();
	}
	public void setShopData() {
		if(shop != null){
			tvTitle.setText(shop.getName());
			addressTv.setText(shop.getAddress());
		}
	}
	/**
	 * Builds a fresh adapter over the current list each time; handleMessage calls it only for a
	 * non-empty list.
	 */
	public void setListView(){
		adapterShopDesc = new AdapterShopDesc(this, list, listView);
		listView.setAdapter(adapterShopDesc);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		naviLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigation();
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MBshopDetail.this, MbshopPay.class);
				intent.putExtra("shop", shop);
				// Picks the first description that has a picture path; for a list of [text,
				// picture A, picture B], picture A's path is sent, and no extra is added when no
				// picture exists.
				ShopDescription picDescription = null;
				if(list != null && list.size()>0){
					for (ShopDescription shopDescription : list) {
						if(shopDescription.getPicPath() != null){
							picDescription = shopDescription;
							break;
						}
					}
				}
				if(picDescription != null)
					intent.putExtra("firstPicPath",picDescription.getPicPath());
				intent.putExtra("category", curCategory);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1581 with RESULT_OK is handled, and the bitmap comes from the
		// application object rather than from the returned intent.
		if (requestCode == 1581 && resultCode == Activity.RESULT_OK) {
			onGainPicture();
		}
	}

	public void onGainPicture() {
		// Saves the chosen bitmap as a PNG in app-private storage, where the quality value 80 is
		// ignored because PNG is lossless. The upload thread starts only when compression
		// succeeds, and it gets the file name, which it reads back from the same private storage.
		Bitmap bm = myApp.getSelectAlbumPhotoBitmap();
		if (bm != null) {
			FileOutputStream outputStream = null;
			try {
				String tempImage = "temp_wjzb_response.png";
				outputStream = openFileOutput(tempImage, Context.MODE_PRIVATE);
				boolean compressRs = bm.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
				if (compressRs) {
					String imageProfileName = tempImage;
					thread = new Thread(new UpladImageThread(this, imageProfileName));
					thread.start();
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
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
	 * 上传图像
	 * 
	 */
	public class UpladImageThread implements Runnable, Constant {
		Context mContext;
		MyApp myApp;
		Activity activity;
		String imagePath;

		/**
		 * The context must be an Activity because it is cast to one for the application and the
		 * activity reference.
		 */
		public UpladImageThread(Context context, String picPath) {
			mContext = context;
			myApp = (MyApp) ((Activity) mContext).getApplication();
			activity = (Activity) context;
			imagePath = picPath;
			Log.d("TAXI_PASSENGER", "Thread " + "UpladImageThread" + " started...");
		}

		@Override
		public void run() {

			// Interruption is checked once, before any work; a thread interrupted later still
			// finishes the request.
			if (!Thread.currentThread().isInterrupted()) {
				HttpClient httpclient = new DefaultHttpClient();
				String url = mContext.getResources().getString(R.string.api_http_url);
				url += "/app/miaobi/uploadPic.faces";
				Message msg = new Message();
				// Starts as 4003, which handleMessage does not handle, so a null, unparseable or
				// unmatched response only closes the wait dialog.
				msg.what = 4003;
				Map<String, String> params = new HashMap<String, String>();
				Passenger curPassenger = myApp.getCurPassenger();
				
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				// Sends the saved image as a Base64 string together with the passenger's phone
				// number and password.
				String imageStr = Utils.File2StrByBase64AfterEncoded(MBshopDetail.this, imagePath);
				params.put("strbase64", imageStr);
				// The shop id comes from the application's current shop, not from this activity's
				// shop or shopId fields.
				Shop curShop = myApp.getCurShop();
				params.put("shopId", "" + curShop.getId());
				Log.d("TAXI_PASSENGER", "url:" + url);
				String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					JSONObject json = null;
					String reslt = null;
					try {
						json = new JSONObject(response);
						reslt = json.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// "forbidden" and "error" map to 4003, "login_error" to 20010, and "OK" to 102
					// only when a "Msg" value is present; 102 shows a success toast and reloads.
					if (reslt != null) {
						if (reslt.equals("forbidden")) {
							msg.what = 4003;
						} else if (reslt.equals("login_error")) {
							msg.what = 20010;
						} else if (reslt.equals("error")) {
							msg.what = 4003;
						} else if (reslt.equals("OK")) {
							try {
								String iconPath = json.getString("Msg");
								Log.d("TAXI_PASSENGER", "success upload:" + iconPath);
								msg.what = 102;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Posted in every outcome, so the wait dialog is always closed.
				handler.sendMessage(msg);
			}
		}
	}
	
	private void refresh(){
		// Without a network only a toast is shown and nothing is loaded.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			// AsyncTask.execute runs tasks one after another on current Android, so GetShopTask
			// finishes before GetDataTask starts; GetDataTask's message then closes the shared
			// dialog.
			if(shop == null)
				new GetShopTask().execute();
			new GetDataTask().execute();
		}
	}
	
	/**
	 * Each call replaces the dialog field; the user can cancel the dialog, but the running tasks
	 * continue and still post their results.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Clearing the field makes repeated calls harmless, since several messages may try to close
	 * the same dialog.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	

	/**
	 * Posts a message carrying only a code; arg1 stays 0, so the wait dialog gets closed.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	public boolean handleMessage(Message msg) {
		// arg1 equal to 1 marks a message that must leave the wait dialog open, because another
		// task is still running.
		if (msg.arg1 != 1)
			closeWaitDialog();
		switch (msg.what) {
		case SAVE_DESCRIPTION_OK:
			myApp.displayToast("保存成功");
			refresh();
			break;
		case LOAD_SHOP_OK:
			setShopData();
			break;
			
		case 102:
			myApp.displayToast("上传成功");
			refresh();
			break;
		// A null obj keeps the previous list, and a non-empty list rebuilds the adapter. An empty
		// list replaces the field but does not rebuild the adapter, so the rows already on screen
		// stay.
		case 701:
			if (msg.obj != null)
				list = (List<ShopDescription>) msg.obj;
			System.out.println("list.size():"+list.size());
			if(list != null && list.size() > 0)
				setListView();
			break;
		case 703:
			myApp.displayToast("请求失败");
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}
	
	/**
	 * Loads the shop's descriptions and reports through the handler; the task's return value is
	 * always null. Phone number and password are URL-encoded into the query, and shopId is
	 * appended as is.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			List<ShopDescription> newList = new ArrayList<ShopDescription>();
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/app/miaobi/getShopDescriptionList.faces?phoneNum="
					+ Uri.encode(passenger.getPhoneNum()) + "&password=" + Uri.encode(passenger.getPassword()) + "&shopId="+shopId;

			// query holds the password, log the path only
			Log.d("TAXI_PASSENGER", "url:" + url.split("\\?")[0]);
			HttpPost request = Utils.formPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			// Stays 703 for an "error" body, a null body, a network failure or a parse failure,
			// because 701 is assigned only after parsing finishes.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if(response != null){
					response = response.trim();
					if (!response.equals("error")) {
						// "no_data" and an empty body both end as 701 with an empty list, which
						// empties the list field without rebuilding the adapter.
						if (response.equals("no_data")) {
							msg.what = 701;
						} else if (!response.equals("")) {
							JSONArray array = new JSONArray(response);
							if (array != null && array.length() > 0) {
								// Each element is cast to a JSONObject; any other element throws
								// into the generic catch, leaving 703 and an unchanged list.
								for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									ShopDescription desc = new ShopDescription(obj);
									newList.add(desc);
								}
							} else {
								myApp.displayToast("没有更多数据了");
							}
						}
						msg.obj = newList;
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// The client is shut down and the message posted whether the request succeeded or
				// threw.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	private void dialogShopCatetory(){
		// The custom layout is set after show() so that it replaces the content AlertDialog
		// installs when shown.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_input);

		// Clearing these flags lets the EditText in the custom layout take focus and bring up the
		// soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("添加文字");
		
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		final ClearEditText editText = (ClearEditText) window.findViewById(R.id.editText);
		editText.setHint("输入描述文字");
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String editValue = editText.getText().toString();
				// Empty input only shows a toast and leaves the dialog open for another try.
				if(TextUtils.isEmpty(editValue)){
					myApp.displayToast("输入描述文字");
				}else{
					dlg.cancel();
					SaveShopDescTask task = new SaveShopDescTask();
					task.setInputValue(editValue);
					task.execute();
				}
			}
		});
	}
	
	/**
	 * Saves one text description for the application's current shop; setInputValue must be called
	 * before execute.
	 */
	private class SaveShopDescTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private String inputValue;
		public void setInputValue(String inputValue) {
			this.inputValue = inputValue;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url)+
					"/app/miaobi/saveShopDescription.faces";
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", "" + curShop.getId()));
			paramArray.add(new BasicNameValuePair("content", inputValue));
			Message msg = new Message();
			msg.what = 703;
			try {
				// The form is URL-encoded as UTF-8, so non-ASCII description text reaches the
				// server intact.
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				System.out.println("发送请求" + httpRequest);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);
				// A non-200 status posts 202, which only closes the dialog. Result "OK" posts
				// SAVE_DESCRIPTION_OK, which shows a toast and reloads, and a JSON failure keeps
				// 703.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if(response != null){
						response = response.trim();
						JSONObject jsonObj = new JSONObject(response);
						if(jsonObj.getString("Result").equals("OK")){
							msg.what = SAVE_DESCRIPTION_OK;
						} else
							msg.what = 703;
					}
				}else {
					msg.what = 202;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}catch (JSONException e1) {
				e1.printStackTrace();
			}finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the shop when only an id was passed and stores it in the shop field for setShopData.
	 * Unlike GetDataTask, the credentials go into the query without encoding.
	 */
	private class GetShopTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			Shop curShop = myApp.getCurShop();
			url += "/app/miaobi/getShop.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password=" + passenger.getPassword() + "&shopId="+shopId;

			// query holds the password, log the path only
			Log.d("TAXI_PASSENGER", "url:" + url.split("\\?")[0]);
			HttpPost request = Utils.formPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			msg.what = 703;
			msg.arg1 = 1; // GetDataTask runs after this one and closes the dialog
			try {
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if(response != null){
					response = response.trim();
					try {
						JSONObject obj = new JSONObject(response);
						String result = obj.getString("Result");
						// "error" gives 703 and "no_data" gives 707. Any other Result gives
						// LOAD_SHOP_OK only when a "shop" object is present, and otherwise stays
						// 703.
						if (result.equals("error")) {
							msg.what = 703;
						} else if (result.equals("no_data")) {
							msg.what = 707;
						}else{
							if (obj.has("shop")) {
								JSONObject shopJson = obj.getJSONObject("shop");
								shop = new Shop(shopJson);
								System.out.println("======shop.address:"+shop.getAddress());
								msg.what = LOAD_SHOP_OK;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 703;
					}
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 跳转到地图启动导航
	 */
	private void navigation(){
		// Returns early without a shop. A missing shop coordinate or current location leaves that
		// point at 0.0, 0.0; for example, with no location fix the route starts at latitude 0,
		// longitude 0.
		Passenger curPassenger = myApp.getCurPassenger();
		
		double startLati = 0.0;
		double startLongti = 0.0;
		double endLati = 0.0;
		double endLongti = 0.0;
		if (shop == null)
			return;
		if(shop != null ){
			if (!TextUtils.isEmpty(shop.getLongti()) && !TextUtils.isEmpty(shop.getLati())) {
				endLongti = Double.parseDouble(shop.getLongti());
				endLati = Double.parseDouble(shop.getLati());
			}
		}
		if (myApp.curLocation != null) {
			startLati = myApp.curLocation.getLatitude();
			startLongti = myApp.curLocation.getLongitude();
		}
		
		LatLng sNode = new LatLng(startLati, startLongti);
		LatLng eNode = new LatLng(endLati, endLongti);
		
		System.out.println("===="+"startLati:"+startLati+" startLongti:"+startLongti);
		System.out.println("===="+"endLati:"+endLati+" endLongti:"+endLongti);
		NaviPara para = new NaviPara();
        para.startPoint = sNode;
        // Without a current location the start name is null, so only the start point is passed.
        para.startName = myApp.curLocation != null ? myApp.curLocation.getAddrStr() : null;
        para.endPoint = eNode;
        para.endName = shop.getAddress();

        try {
        	// Hands the route to the Baidu Maps app; when that app is missing or too old, the
        	// exception shows a dialog that can open the latest app download.
        	BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaiduMapNavigation.getLatestBaiduMapApp(MBshopDetail.this);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
	}
	
	/**
	 * Uploads an image file, named by params[0], for the current passenger and updates the stored
	 * passenger icon. Offline, it returns the network-error JSON at once and never shows the
	 * progress dialog.
	 */
	private class TaskUploadImage extends AsyncTask<String, Integer, JSONObject> {
	
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			if (!Utils.isNetworkAvailable(MBshopDetail.this)) {
				json = Utils.getNetworkErrorJson();
				return json;
			}
	
			// Triggers onProgressUpdate on the UI thread so the progress dialog is shown there,
			// not from the background.
			publishProgress(1);
	
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/uploadPic.faces";
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			String imageStr = Utils.File2StrByBase64AfterEncoded(MBshopDetail.this, params[0]);
			nameValuePair.add(new BasicNameValuePair("strbase64", imageStr));
			nameValuePair.add(new BasicNameValuePair("passengerId", myApp.getCurPassenger().getId()));
			json = Utils.doHttpPost(MBshopDetail.this, url, nameValuePair);
			return json;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is not indeterminate and can be cancelled, and cancelling it cancels the
			// upload task through mTaskUploadImage.
			mProgressDialog = ProgressDialog.show(MBshopDetail.this, null, "正在上传，请稍候…", false, true, new DialogInterface.OnCancelListener() {
	
				@Override
				public void onCancel(DialogInterface arg0) {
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
			String Result = null;
			try {
				// Reads Result from the returned JSON; when the field is missing, Result stays
				// null and a server-error toast follows.
				Result = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if ((Result != null) && (!TextUtils.isEmpty(Result))) {
				if (TextUtils.equals(Result, "server_error")) {
					Utils.toastServerError(MBshopDetail.this);
				} else if (TextUtils.equals(Result, "network_error")) {
					Utils.toastNetworkError(MBshopDetail.this);
				} else {
					// Only "OK" stores the "Msg" path as the passenger icon and posts 102 to
					// reload; any other non-empty Result shows an upload-failed toast.
					if (TextUtils.equals(Result, "OK")) {
						String localpath = null;
						try {
							localpath= result.getString("Msg");
							myApp.setPassengerIcon(localpath);
							Message msg = new Message();
							msg.what = 102;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Utils.toast(MBshopDetail.this, "上传失败！", Toast.LENGTH_LONG);
					}
				}
	
			} else {
				Utils.toastServerError(MBshopDetail.this);
			}
		}
	}
}
