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
 * 向喵币商家付款：POST /app/miaobi/saveShopOrder.faces，表单 phoneNum、password、shopId、categoryId、
 * totalPay（消费金额）、mbCoinPay（用喵币抵扣的金额，1 喵币抵 1 元）、payPrice（其余现金）、
 * payType（M 钱包余额扣款，A 支付宝已付）。成功后这笔消费出现在 getShopOrderList / getMyShopOrderList 里。
 * 应答 "ok" 发 4001，"login_error" 发 20010，"forbidden"/"error"（含喵币或余额不足）发 4003，请求失败发 703。
 */
public class SaveShopOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	Handler handler;
	private int shopId;
	private int categoryId;
	private String totalPay;
	private String mbCoinPay;
	private String payPrice;
	private String payType;

	public SaveShopOrderTask(Context context, Handler handler, int shopId, int categoryId, String totalPay,
			String mbCoinPay, String payPrice, String payType) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) context).getApplication();
		this.handler = handler;
		this.shopId = shopId;
		this.categoryId = categoryId;
		this.totalPay = totalPay;
		this.mbCoinPay = mbCoinPay;
		this.payPrice = payPrice;
		this.payType = payType;
		Log.d("TAXI_PASSENGER", "Thread SaveShopOrderTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/app/miaobi/saveShopOrder.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			params.add(new BasicNameValuePair("shopId", String.valueOf(shopId)));
			params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
			params.add(new BasicNameValuePair("totalPay", totalPay));
			params.add(new BasicNameValuePair("mbCoinPay", mbCoinPay));
			params.add(new BasicNameValuePair("payPrice", payPrice));
			params.add(new BasicNameValuePair("payType", payType));
			Log.d("TAXI_PASSENGER", "url:" + url + " shopId=" + shopId + " totalPay=" + totalPay);
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpPost request = new HttpPost(url);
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
				handler.sendMessage(msg);
			}
		}
	}
}
