/*
 * Posts a reply to an existing complaint, identified by complaintID, to the api_http_url endpoint
 * and reports the outcome to the feedback screen's handler. run() sends module, action,
 * complaintID and the reply text as a UTF-8 form. It then reads the "Result" field of the JSON
 * reply and picks a Message code from it. The code starts at 703, so a transport, encoding or JSON
 * failure still produces a message carrying that default.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.ComplaintEntibity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 提交对投诉的回复，并把返回的状态码转换为消息发给feedBackActivity（意见反馈）。
 * **************/
public class ComplaintReply implements Runnable,Constant{
	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	String complaintID;
	
	/**
	 * context must be an Activity whose application is MyApp; complaintEntibity supplies the reply
	 * text through getPassenger().
	 */
	public ComplaintReply(Context context, ComplaintEntibity complaintEntibity, String complaintID){
		
		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;
		this.complaintID=complaintID;
		Log.d("TAXI_PASSENGER", "Thread ComplaintReply started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			
			String httpUrl=mContext.getResources().getString(R.string.api_http_url);

			
			// The request goes to the base URL itself; the module and action fields in the body
			// select the server operation.
			HttpPost httpRequest = new HttpPost(httpUrl);
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair module=new BasicNameValuePair("module", "Complaint");
			params.add(module);
			NameValuePair action=new BasicNameValuePair("action", "ComplaintionReply");
			params.add(action);
			NameValuePair  complaintID1=new BasicNameValuePair("complaintID", complaintID);
			params.add(complaintID1);
			NameValuePair contentOfReply=new BasicNameValuePair("contentOfReply", complaintEntibity.getPassenger());
			params.add(contentOfReply);

			String result = "";

			Message msg=new Message();
			msg.what=703;
			// Because the send sits in finally, the activity receives one message on every path
			// through this try; it must be a feedBackActivity or the cast throws.
			try {
			
					HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
					System.out.println("发送"+httpRequest);
					httpRequest.setEntity(httpentity);
					System.out.println("发送请求"+httpRequest);
					
					// execute throws IOException when the server cannot be reached; the catch
					// below leaves what at 703.
					HttpResponse httpResponse = httpclient.execute(httpRequest);
				
					System.out.println("返回"+httpRequest);
				
					// Any status other than 200 reports 202 without reading the body.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
						String response = EntityUtils.toString(httpResponse.getEntity());
						Log.i("response", response);
						
						if(response!=null)
						{
							
							result = response.trim();
							// The body must be a JSON object carrying a string "Result"; a missing
							// key or non-JSON text throws JSONException, and 703 is sent.
							JSONObject jsonObj = new JSONObject(result);
							String resultMsg = jsonObj.getString("Result");
						
							// Only "CP0005" yields 40105; every other Result value, such as
							// "CP0001", yields 40101.
							if(!resultMsg.equals("CP0005")){
								msg.what=40101;
							}else{
								msg.what=40105;
							}

						}
					}else{
						msg.what=202;
					}

					
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				httpclient.getConnectionManager().shutdown();
				((feedBackActivity)activity).getHandler().sendMessage(msg);
			}
		}
	}

}
