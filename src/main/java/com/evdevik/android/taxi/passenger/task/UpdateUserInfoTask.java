/*
 * Changes the signed-in passenger's profile on the server from a worker thread, either the
 * password or the name and sex, depending on which constructor was used. run builds a query string
 * from the passenger's phone number and password held in the app object, plus whichever optional
 * fields are non-empty, posts it, and maps the trimmed reply to a message code. On success the new
 * name and sex are copied into the passenger object and, if the app reports a login, stored back
 * there. The message then goes to the profile screen or the forgotten-password screen.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.evdevik.android.taxi.passenger.activity.MyProfileActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.CommMethod;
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

public class UpdateUserInfoTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	Activity activity;
	private String newPassword;
	/**
	 * Defaults to 1; in run, 1 sends the result to the profile screen and every other value to the
	 * forgotten-password screen, so the context must be that activity type.
	 */
	int fromActivity = 1;
	private String name,sex;

	//修改密码
	public UpdateUserInfoTask(Context context,String newPassword,int fromActivity) {
		// Leaves name and sex null, so run appends only the newPasswd parameter.
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (Activity) context;
		this.newPassword = newPassword;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
	}

	//修改姓名、性别
	public UpdateUserInfoTask(Context context,String name,String sex,int fromActivity) {
		// Leaves newPassword null, so run appends only the name and sex parameters.
		this.mContext = context;
		myApp = (MyApp) ((Activity)mContext).getApplication();
		activity = (Activity) context;
		this.name = name;
		this.sex = sex;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread UpdateUserInfoTask started...");
	}

	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()) {
			Passenger curPassenger = myApp.getCurPassenger();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/updateProfile.faces?phoneNum="
					+ URLEncoder.encode(curPassenger.getPhoneNum()) + "&password=" + URLEncoder.encode(curPassenger.getPassword());
			HttpPost request = null;

			// Each optional field is appended only when non-empty; for a password change the URL
			// ends like ...phoneNum=P&password=W&newPasswd=N.
			if(!CommMethod.isEmpty(name)) {
				url += "&name=" + URLEncoder.encode(name);
			}
			if(!CommMethod.isEmpty(sex)) {
				url += "&sex=" + URLEncoder.encode(sex);
			}
			if(!CommMethod.isEmpty(newPassword)) {
				url += "&newPasswd=" + URLEncoder.encode(newPassword);
			}

			// 不输出密码参数
			System.out.println("url:" + url.substring(0, url.indexOf("&password=")));
			// 10000 is the fallback: it stays set when the request throws or when the reply
			// matches none of the strings below.
			Message msg = new Message(); msg.what = 10000;
			try {
				request = Utils.formPost(url);
				BasicResponseHandler handler = new BasicResponseHandler();  
				String response = httpclient.execute(request,handler);            
				Log.d("TAXI_PASSENGER", "response text:" + response);
				// Trimming first lets a reply with trailing newlines still match the exact strings
				// below.
				response = response.trim();
				if(response.equals("error")) { //服务器出错，联系不上
					msg.what = 10000;
				}
				else if(response.equals("login_error")) {//登录信息过期						
					msg.what = 20010;
				}
				else if(response.equals("success")) {
					//在本地更新乘客相关信息				
					if(!CommMethod.isEmpty(name)) {
						curPassenger.setName(name);
					}
					if(!CommMethod.isEmpty(sex)) {
						curPassenger.setSex(sex);
					}
					// The updated passenger is saved back into the app only while the app reports
					// a login.
					if(myApp.isLogin()) {//如果已经登录
						myApp.SetCurPassenger(curPassenger);
					}
					//更新乘客信息成功
					msg.what = 30006;
				}
			}
			catch (ClientProtocolException e) {			
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			} finally {
				// Runs whether or not execute threw, releasing connections before the message is
				// sent below.
				httpclient.getConnectionManager().shutdown();
			}

			if(fromActivity == 1) {
				((MyProfileActivity)activity).getHandler().sendMessage(msg);
			}
			else {
				((ForgetPasswordNextActivity)activity).getHandler().sendMessage(msg);
			}
		}
	}

}
