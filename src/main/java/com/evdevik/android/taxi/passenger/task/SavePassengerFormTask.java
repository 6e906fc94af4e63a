/*
 * Posts a form for the current passenger to a caller-given path and reports the result code to a
 * Handler. Unlike the other tasks, parameters travel in a UTF-8 url-encoded request body built
 * from NameValuePairs, not in the query string. Phone number and password come first, then the
 * caller's varargs read as name/value pairs. The reply maps to 4001 on "ok", 20010 on
 * "login_error" and 4003 otherwise; 703 stays if the request throws.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 以当前乘客身份提交一张表单：POST &lt;path&gt;，表单 phoneNum、password 加上调用方给出的各项（名、值交替），path 为
 * <ul>
 * <li>/taxi_passenger/updateAcountBecomeVipPrepare.faces：成为会员（会费已用支付宝付清之后），
 * name（真实姓名）、city（所在城市）、department（服务部名称）、payPrice（所付会费）；</li>
 * <li>/taxi_passenger/saveBusinessDepartment.faces：申请服务部，name、province、city、
 * pic1base64 / pic2base64（身份证正面 / 反面，PNG 的 Base64）、payPrice（已付的申请费用，免费时为 0）；</li>
 * <li>/app/miaobi/saveShopOrder.faces：向喵币商家付款，shopId、categoryId、totalPay（消费金额）、
 * mbCoinPay（用喵币抵扣的金额，1 喵币抵 1 元）、payPrice（其余现金）、payType（M 钱包余额扣款，A 支付宝已付）。</li>
 * </ul>
 * 应答 "ok" 发 4001，"login_error" 发 20010，"forbidden"/"error" 发 4003，请求失败发 703。
 */
public class SavePassengerFormTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	/**
	 * Appended directly to api_http_url with no separator, so it must begin with "/".
	 */
	private String path;
	/**
	 * Alternating entries: even indexes are field names, odd indexes are their values.
	 */
	private String[] fields;

	public SavePassengerFormTask(Context context, Handler handler, String path, String... fields) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.path = path;
		this.fields = fields;
		Log.d("TAXI_PASSENGER", "Thread SavePassengerFormTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url) + path;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			// The i + 1 < length guard drops a trailing name that has no value. For example, 5
			// strings give pairs (0,1) and (2,3), and index 4 is ignored. With no varargs the form
			// holds only the credentials.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
			}
			// Only the URL is logged here. The form body with the credentials is not part of this
			// string.
			Log.d("TAXI_PASSENGER", "url:" + url);
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpPost request = new HttpPost(url);
				// Building the entity inside the try block means an encoding failure also ends as
				// 703 rather than escaping the thread.
				request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.equals("ok")) {
					msg.what = 4001;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else {
					msg.what = 4003;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// After the try block starts, one message is always sent, following the connection
				// shutdown.
				handler.sendMessage(msg);
			}
		}
	}
}
