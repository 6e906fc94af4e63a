/*
 * Posts a passenger complaint about an order as a form to the api_http_url endpoint and turns the
 * JSON reply into a Message for the feedback screen's handler. run() reads the current passenger
 * from MyApp and builds module and action routing fields, plus the user, order and driver IDs and
 * the complaint text. It sends these as UTF-8 form data, then reads the "Result" field of the
 * response. The message code starts at 703 and is overwritten only when a response arrives, so
 * transport and parse failures are reported with that default.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.feedBackActivity;
import com.evdevik.android.taxi.passenger.entity.ComplaintEntibity;
import com.evdevik.android.taxi.passenger.entity.Order;
import com.evdevik.android.taxi.passenger.entity.Passenger;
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

/**
 * 提交乘客投诉，并把返回的状态码CP0001等转换为消息发给feedBackActivity（意见反馈）。
 */
public class Complaint implements Runnable,Constant{
	Context mContext;
	MyApp myApp;
	Activity activity;
	ComplaintEntibity complaintEntibity;
	Order order;

	/**
	 * context must be an Activity whose application is MyApp; order supplies both orderID and
	 * driversID for the request.
	 */
	public Complaint(Context context, ComplaintEntibity complaintEntibity, Order order){

		this.order = order;
		mContext = context;
		myApp = (MyApp)((Activity) mContext).getApplication();
		this.activity = (Activity) context;
		this.complaintEntibity = complaintEntibity;
		Log.d("TAXI_PASSENGER", "Thread Complaint started...");
	}

	@Override
	public void run() {

		if(!Thread.currentThread().isInterrupted()){
			HttpClient httpclient = new DefaultHttpClient();
			// The passenger, order and complaint getters are all read before the try, so a null
			// here throws before any message is sent.
			Passenger passenger = myApp.getCurPassenger();
			String httpUrl=mContext.getResources().getString(R.string.api_http_url);

			
			HttpPost httpRequest = new HttpPost(httpUrl);
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair module=new BasicNameValuePair("module", "Complaint");
			params.add(module);
			NameValuePair action=new BasicNameValuePair("action", "ComplaintionAdd");
			params.add(action);
			NameValuePair uesrID=new BasicNameValuePair("userID", passenger.getId());
			params.add(uesrID);
			NameValuePair orderID=new BasicNameValuePair("orderID", order.getOrderID());
			params.add(orderID);
			// The complaint text is taken from the entity's getPassenger() value and sent under
			// the name content.
			NameValuePair content=new BasicNameValuePair("content", complaintEntibity.getPassenger());
			params.add(content);
			NameValuePair driversID=new BasicNameValuePair("driversID", order.getDriversID());
			params.add(driversID);
			System.out.println("测试是否为空"+module+"-1-"+action+"-2-"+uesrID+"-3-"+orderID+"-4-"+content+"-5-"+driversID+"-6-");
			

			String result = "";

			Message msg=new Message();
			msg.what=703;
			// The finally block sends msg on every path through this try, so the activity always
			// gets exactly one message; it must be a feedBackActivity.
			try {
			
					HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
					System.out.println("发送"+httpRequest);
					httpRequest.setEntity(httpentity);
					System.out.println("发送请求"+httpRequest);
					System.out.println("测试1");
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					System.out.println("返回"+httpRequest);
					System.out.println("测试2");
					// A status other than 200 skips parsing and reports 202.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						System.out.println("测试3");
						String response = EntityUtils.toString(httpResponse.getEntity());
						Log.i("response", response);
						System.out.println("测试4");
						// A null body leaves what at 703.
						if(response!=null)
						{
							System.out.println("测试5");
							result = response.trim();
							// The body must be a JSON object with a string "Result", otherwise
							// JSONException is caught below and 703 is sent; for example
							// {"Result":"CP0002"} yields 40102 and {"Result":"X"} yields 202.
							JSONObject jsonObj = new JSONObject(result);
							String resultMsg = jsonObj.getString("Result");
							System.out.println("测试result："+resultMsg);
							if(resultMsg.equals("CP0001")){
								msg.what=40101;
							}else if(resultMsg.equals("CP0002")){
								msg.what=40102;
							}else if(resultMsg.equals("CP0003")){
								msg.what=40103;
							}else{
								msg.what=202;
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
