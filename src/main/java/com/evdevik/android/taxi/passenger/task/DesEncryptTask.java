/*
 * Sends a password to the server's encryption action and returns the encrypted result to the
 * screen named by model. For "regist" and "login" the result is stored through
 * setPasswordDesEncrypt on ActivityRegister or ActivityLogin before the message is sent, so the
 * handler can use it on 20000. For "forgetPasswordNext" and "updateWallect" only the message is
 * delivered. A reply of "error" gives 10000 and an empty Result gives 20001.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.activity.ActivityRegister;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.evdevik.android.taxi.passenger.activity.WallectPayWayActivity;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DesEncryptTask implements Runnable, Constant{

	Context mContext;
	MyApp myApp;
	Activity activity;
	private String password;
	/**
	 * Chooses both the receiving activity and whether the encrypted value is stored on it. It must
	 * be one of the four names checked in run, or no message is sent.
	 */
	private String model;

	public DesEncryptTask(Context context, String password, String model) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.password = password;
		this.model = model;
		Log.d("TAXI_PASSENGER", "Thread DesEncryptTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/?__from=android&module=Public&action=DesEncrypt&text=";

			Message msg = new Message();
			try {
				// The password is URL-encoded so characters such as "&" or spaces keep the query
				// string intact.
				HttpGet detailHttpGet = new HttpGet(url + URLEncoder.encode(password, "UTF-8"));
				String responseBody = httpclient.execute(detailHttpGet,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseBody);
				responseBody = responseBody.trim();
				if (responseBody.equals("error")) {
					msg.what = 10000;
				} else {
					System.out.println("response:" + responseBody);
					try {
						JSONObject jsonOBJ = new JSONObject(responseBody);
						if(jsonOBJ.has("Result"))
						{
							String Result = jsonOBJ.getString("Result");
							if(!CommMethod.isEmpty(Result)){
								// Encoded again before being handed to the activity; for example,
								// a "+" in the reply becomes "%2B".
								Result = URLEncoder.encode(Result, "UTF-8");
								System.out.println("编译后："+Result);
								if(model.equals("regist")){
									((ActivityRegister)activity).setPasswordDesEncrypt(Result);
								}else if(model.equals("login")){
									((ActivityLogin)activity).setPasswordDesEncrypt(Result);
								}else if(model.equals("forgetPasswordNext")){
								}else if(model.equals("updateWallect")){
								}
								msg.what = 20000;
							}else{
								msg.what = 20001;
							}
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// The message is also sent after a request failure; msg.what is then still 0, the
			// default of a new Message.
			if(model.equals("regist")){
				((ActivityRegister)activity).getHandler().sendMessage(msg);
			}else if(model.equals("login")){
				((ActivityLogin)activity).getHandler().sendMessage(msg);
			}else if(model.equals("forgetPasswordNext")){
				((ForgetPasswordNextActivity)activity).getHandler().sendMessage(msg);
			}else if(model.equals("updateWallect")){
				((WallectPayWayActivity)activity).getHandler().sendMessage(msg);
			}


		}
	}

}
