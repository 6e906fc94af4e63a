/*
 * Sends an encrypted text to the server's decryption action and stores the decrypted value as the
 * current order's price. A plain "error" reply or the JSON "Result" decides the message code. The
 * message goes to the Handler of HomeActivity or StatusNoFinishOrder, chosen by the fromActivity
 * string. The price is written into MyApp's current TaxiOrder before sending, so the receiving
 * screen can read it when it handles 20007.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.StatusNoFinishOrder;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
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

public class DesDecryptTask implements Runnable, Constant{

	Context mContext;
	MyApp myApp;
	Activity activity;
	private String text;
	private String fromActivity;

	public DesDecryptTask(Context context, String text, String fromActivity) {
		mContext = context;
		myApp = (MyApp) ((Activity) mContext).getApplication();
		activity = (Activity) context;
		this.text = text;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread DesDecryptTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			// text is appended unencoded, so it must already be valid inside a query string.
			url += "/?__from=android&module=Public&action=DesDecrypt&text=" +text;

			System.out.println("url:"+url);
			Message msg = new Message();
			try {
				HttpGet detailHttpGet = new HttpGet(url);
				String responseBody = httpclient.execute(detailHttpGet,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + responseBody);
				responseBody = responseBody.trim();
				// Only an exact "error" body gives 10000; any other body is parsed as JSON.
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
								// URL-encoding turns any character outside the allowed set into a
								// percent escape, and such a value then fails the number parse
								// below.
								Result = URLEncoder.encode(Result, "UTF-8");
								System.out.println("编译后："+Result);
								TaxiOrder curTaxiOrder = myApp.getCurTaxiOrder();
								
								try{
								// 在最后一位数字前插入小数点
								Result = Result.substring(0, Result.length() -1) + "." +Result.substring(Result.length() -1, Result.length());
								System.out.println("编译后 加小数点后："+Result);
								double doublePrice;
								// The value "1234" becomes "123.4" and is read as 123.4; a
								// one-character value "5" becomes ".5", read as 0.5.
								doublePrice=Double.parseDouble(Result);
								curTaxiOrder.setPrice(doublePrice);
								}catch(NumberFormatException e){
									System.out.println("解密金额转double出错："+Result);
								}
								// 20007 is reported even when parsing failed and the price was
								// left unchanged.
								msg.what = 20007;
							}else{
								msg.what = 20008;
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
			// Only these two names get a message; any other fromActivity string sends nothing.
			if (fromActivity.equals("HomeActivity")) {
				((HomeActivity) activity).getHandler().sendMessage(msg);
			}else if(fromActivity.equals("StatusNoFinishOrder")){
				((StatusNoFinishOrder) activity).getHandler().sendMessage(msg);
			}
		}
	}

}
