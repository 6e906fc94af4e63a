/*
 * Checks a phone number and password against the server on a worker thread and reports the outcome
 * to the login screen's handler. run posts the credentials and maps known reply strings to error
 * codes. Any other reply is treated as the passenger's JSON record: a Passenger is built from it
 * and stored in the app object. If a push registration ID exists and the app reports a login, a
 * separate task is started to bind that ID to the account. Network and parse failures also become
 * codes, and the message is sent once at the end.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginCheckTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	/**
	 * The context must be an ActivityLogin, since it is cast here and its handler receives the
	 * result.
	 */
	ActivityLogin activity;
	private String phoneNum;
	private String pwd;

	public UserLoginCheckTask(Context context,String phoneNum,String pwd) {
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (ActivityLogin) context;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		Log.d("TAXI_PASSENGER", "Thread UserLoginCheckTask started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new DefaultHttpClient();
			String url= mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/login_verification.faces?phone_num="+URLEncoder.encode(phoneNum)+"&password="+URLEncoder.encode(pwd);
			// 不输出密码参数
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);

			// 10000 survives only when the reply is null; every other path below sets its own
			// code.
			Message msg = new Message(); msg.what = 10000;
			try {
				String response = httpclient.execute(request,new BasicResponseHandler());            
				Log.d("TAXI_PASSENGER", "response text:" + response);

				if(response!=null) {
					response = response.trim();// trim -> kill blank lines

					// "forbidden" and "US0007" both map to 707.
					if(response.equals("forbidden")) {
						msg.what = 707;
					}
					else if(response.equals("password_error")) {//密码不对
						msg.what = 706;
					}
					else if(response.equals("US0007")) {
						msg.what = 707;
					}
					else if(response.equals("acount_forbid_error")) {//帐号被禁用
						msg.what = 709;
					}
					else if(response.equals("error")){//未知错误
						msg.what = 703;
					}
					else if(response.equals("code_error")){//手机验证码输入录入错误
						msg.what = 710;
					}
					else {						
						// Any reply not listed above is parsed as JSON; a reply that is not JSON
						// throws JSONException and becomes 703.
						try {
							JSONObject obj = new JSONObject(response);					
							Passenger curPassenger= new Passenger(obj);					
							myApp.SetCurPassenger(curPassenger);
							msg.what = 20004;
							
							// 绑定推送账号
							String registrationID = JPushInterface.getRegistrationID(mContext);
							Log.d("TAG", registrationID);
							System.out.println("=======registrationID:"+registrationID);
							System.out.println("=======myApp.isLogin():"+myApp.isLogin());
							if(registrationID!=null) {
								if( myApp.isLogin() )
									new Thread(new JPushBindAccountTask(mContext,registrationID)).start();
							}
						}
						catch (JSONException e) {								
							e.printStackTrace();
							msg.what = 703;
						}
					}
				}
			}			
			catch (ClientProtocolException e) {			
				e.printStackTrace();
				msg.what = 702;
			}
			catch (IOException e) {			
				e.printStackTrace();
				msg.what = 702;
			}
			catch (Exception e) {			
				e.printStackTrace();
				msg.what = 702;
			}
			// Runs after every catch rather than in a finally block, then the single message is
			// sent.
			httpclient.getConnectionManager().shutdown();
			activity.getHandler().sendMessage(msg);
		}
	}

}
