/*
 * Runs the passenger app's launch screen: it counts launches, may show a demo layout and stop
 * there, and otherwise fetches system parameters in the background and starts a version check on
 * its own thread. Version results arrive as Handler messages in handleMessage, which either
 * continues through goHead or opens NewVersionActivity, whose RESULT_OK under request code 1600
 * also leads to goHead. goHead sends a logged-in user to HomeActivity after two seconds while
 * loading car types, and shows the login layout otherwise. The login and register buttons open
 * their screens for a result, and result code 714 from either goes straight to HomeActivity and
 * finishes this screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.CarType;
import com.evdevik.android.taxi.passenger.entity.Version;
import com.evdevik.android.taxi.passenger.task.GetVersionNowTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLoad extends Activity implements Constant, Handler.Callback{
	
	/**
	 * Built in onCreate with this activity as its callback, so messages posted to it run
	 * handleMessage on the UI thread; getHandler exposes it.
	 */
	private Handler handler;
	private Button loginBtn;
	private Button registerBtn;
	private LinearLayout loginingLayout;
	MyApp myApp;
	/**
	 * Kept so that a new version check can interrupt a previous check thread that is still alive.
	 */
	private Thread thread;
	/**
	 * Read by handleMessage for message 20005; while it is null, that message only closes the
	 * dialog.
	 */
	private Version version;
	
	/**
	 * Request codes for the two buttons; onActivityResult accepts either one when paired with
	 * result code 714.
	 */
	private int result_login = 1;
	private int result_register = 2;
	
	/**
	 * Null whenever no dialog is showing, which lets closeProgressDialog be called repeatedly
	 * without dismissing twice.
	 */
	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		loginingLayout = (LinearLayout) findViewById(R.id.loginingLayout);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityLoad.this, ActivityLogin.class);
				startActivityForResult(i, result_login);
			}
		});
		
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityLoad.this, ActivityRegister.class);
				startActivityForResult(i, result_register);
			}
		});
		
		// Runs last so that myApp is already assigned when the launch count is read.
		setLaunchCount();
	}

	/**
	 * Adds one to the stored launch count, so a stored 3 is saved as 4. If demo_date is non-empty
	 * and earlier than now, the demo layout is shown and the method returns before any network
	 * work. A date that fails to parse is only printed, and startup carries on as if no date were
	 * set.
	 */
	private void setLaunchCount() {
		int count = myApp.getLaunchCount();
		count = count + 1;
		Log.d("TAXI_PASSENGER","启动次数count:" + count);
		myApp.setLaunchCount(count);
		try {
			Date nowdate = new Date();
			String demoDate = getResources().getString(R.string.demo_date);
			if (demoDate.length() > 0) {
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(demoDate);

				boolean flag = d1.before(nowdate);
				if (flag) {// d1<nowdate
					findViewById(R.id.demolayout).setVisibility(View.VISIBLE);
					return;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The parameter fetch and the version check start together; neither waits for the other.
		GetSysParamsTask sysParamsTask = new GetSysParamsTask();
		sysParamsTask.execute();

		checkVersion();
	}

	
	protected void onResume() {
		super.onResume();
		JPushInterface.resumePush(this);
	}

	 protected void onPause() { 
		 super.onPause();
		 JPushInterface.onPause(this); 
	}
	 
	public void log(String logStr){
		Log.e("load", logStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("requestCode=="+requestCode);
		log("resultCode=="+resultCode);
		// 登录界面返回逻辑
		if ((requestCode == result_login || requestCode == result_register) && resultCode == 714) {
			System.out.println("========关闭 load========");
			Intent mainIntent = new Intent(ActivityLoad.this, HomeActivity.class);
			mainIntent.putExtra("source_activity", ActivityLoad.class.getSimpleName());
			ActivityLoad.this.startActivity(mainIntent);
			ActivityLoad.this.finish();
		}
		
		//版本更新返回逻辑
		if(requestCode == 1600 && resultCode == RESULT_OK){
			goHead();
		}
		
	}
	
	/**
	 * Without a network only a toast is shown, so neither the version check nor goHead is reached
	 * from here.
	 */
	public void checkVersion() {
		boolean networkAvailable = myApp.isNetworkAvailable();
		if (!networkAvailable) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else { // 有网络
			// 显示
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			
			// 创建线程
			thread = new Thread(new GetVersionNowTask(this, "activityLoad"));
			thread.start();

		}

	}
	 public Version getVersion() {
	  return version;
	 }

	 public void setVersion(Version version) {
	  this.version = version;
	 }
	
	/**
	 * Each call creates a new dialog in the field and schedules a close after 10000 ms. If a reply
	 * has already closed it, the delayed close finds null and does nothing.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(ActivityLoad.this, null, "正在发送，请稍后…"); 
		dialog.setCancelable(true);
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) { 
				dialog.dismiss();
			}
		});
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000);
		
	}
	protected void closeProgressDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	 public Handler getHandler() {
	  return handler;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			closeProgressDialog();
			// The toast text for code 10000 is looked up through SMresultEnum.
			myApp.displayToast(SMresultEnum.getMsg(10000));
			break;
		case 20005:
			closeProgressDialog();
			if (getVersion() != null) {

				try {
					PackageInfo packageInfo = myApp.getPackageManager().getPackageInfo(myApp.getPackageName(), PackageManager.GET_SIGNATURES);
					String curVersionName = packageInfo.versionName;
					String version = getVersion().getVersionNo();
					// With an empty server version, break leaves the switch without calling
					// goHead, so the user stays on this screen.
					if(CommMethod.isEmpty(version)){
						myApp.displayToast("无法获取版本信息，请稍后再试。");
						break;
					}
					Log.d("TAXI_PASSENGER", "curVersionName-==" + curVersionName);
					Log.d("TAXI_PASSENGER", "version-==" + version);
					
					// The comparison goes part by part on both the installed versionName and the
					// server's version.
					// An installed version equal to or above the server's goes straight on. A
					// lower one opens NewVersionActivity under request code 1600, and only a
					// RESULT_OK from it leads on to goHead().
					if (CommMethod.compareVersion(curVersionName, version) >= 0) {
						goHead();
					} else {
						// 表明新版本
						Intent i = new Intent(ActivityLoad.this, NewVersionActivity.class);
						Bundle b = new Bundle();
						// 要传送的值的Key, 要传送值
						b.putSerializable("version", getVersion());
						// 把b设置为i的额外信号
						i.putExtras(b);
						startActivityForResult(i, 1600);
					}
				} catch (PackageManager.NameNotFoundException e) {
				    e.printStackTrace();
				    Log.d("TAXI_PASSENGER","获取本版本号出错！");
				} catch (NumberFormatException e) {
				    e.printStackTrace();
				    Log.d("TAXI_PASSENGER","版本号格式无法解析");
				    // If the comparison throws NumberFormatException, startup still proceeds
				    // through goHead instead of stopping.
				    goHead();
				}

			}
			break;
		}
		return false;
	}
	
	/**
	 * 已登录则2秒之后进入主界面，否则显示登录布局
	 */
	public void goHead(){
		// Reached after an up-to-date check, after an update screen returns RESULT_OK, or when the
		// version number cannot be parsed.
		log("goHead");
		//判断是否已经登录
		if(myApp.isLogin()){
			//获取车型
			GetCarTypeTask getCatRypeTask = new GetCarTypeTask();
			// The car-type fetch runs in the background and does not delay the two-second timer.
			getCatRypeTask.execute();
			
			findViewById(R.id.loginLayout).setVisibility(View.INVISIBLE);
			// 延迟两秒进入主界面
			Handler handler = new Handler();
			// finish is called before startActivity; both run on the UI thread once the 2000 ms
			// delay has passed.
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
					Intent mainIntent = new Intent(ActivityLoad.this, HomeActivity.class);
					mainIntent.putExtra("source_activity", ActivityLoad.class.getSimpleName());
					startActivity(mainIntent);
				}
			}, 2000);
		}else{
			findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fetches car types, filtered by the current city when a location is known, and stores them in
	 * MyApp as CarType objects. The responses "forbidden", "login_error" and "error", an empty
	 * array, or any exception leave the stored list unchanged. The result is always null and is
	 * not used.
	 */
	private class GetCarTypeTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			
			HttpClient httpclient = new DefaultHttpClient();

			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/car_type.faces";
			
			BDLocation location = myApp.getCurLocation();
			if(location!=null){
				String city = location.getCity();
				// Without a location, the request goes out with no city parameter.
				url = url+"?city="+city;
			}
			Log.d("TAXI_PASSENGER","监听订单状态:" + url);
			HttpGet request = new HttpGet(url);
			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			try {
				
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER","response text------------:" + response);
				response = response.trim();
				

				if (response.equals("forbidden")|| response.equals("login_error")|| response.equals("error")) {
							
				} else {//处理得到的车型列表
						JSONArray array = new JSONArray(response);
						
						if(array != null && array.length()>0){
							List<CarType> carTypeList = new ArrayList<CarType>();
							for(int i=0;i<array.length();i++){
								
								JSONObject obj = (JSONObject) array.opt(i);
								CarType carType = new CarType(obj);
								carTypeList.add(carType);
							}
							
							myApp.setCarTypeList(carTypeList);
						}

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shuts down the client's connections whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * Loads system parameters and stores md5key in MyApp when the JSON object contains it. Any
	 * response other than "error" is parsed as a JSON object, and a parse failure falls to the
	 * generic catch.
	 */
	private class GetSysParamsTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			
			HttpClient httpclient = new DefaultHttpClient();

			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/getSysParams.faces";
			
			HttpGet request = new HttpGet(url);
			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Message msg = new Message();
			try {
				String response = httpclient.execute(request, responseHandler);
				// 响应中含有md5key，不写入日志
				Log.d("TAXI_PASSENGER","response text------------: received");
				response = response.trim();

				if (!response.equals("error")) {//处理得到的系统参数
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.has("md5key")) {
						myApp.setMd5Key(jsonObj.getString("md5key"));
					}
				} 

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
}
