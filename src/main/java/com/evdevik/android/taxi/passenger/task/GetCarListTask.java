/*
 * Loads the online drivers around a given coordinate with a GET to
 * online_drivers_list_android.faces. It parses the "data" array into Driver objects, stores the
 * list and the intercity flag on MyApp, and then messages the handler of the activity named by
 * fromActivity. The constructor used decides which optional query parameters go into the request:
 * orderType, carTypeId and the device's own position. On success the code is 701 with arg1 set to
 * the server's "count" value. A reply containing "error" gives 703, and an exception keeps 4003.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.HomeActivity;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCarListTask implements Runnable, Constant {
	Context mContext;
	Activity activity;

	MyApp myApp;
	private String lati;
	private String longti;
	private String fromActivity;
	private String carTypeId;

	private String companyid;
	private String orderType;
	private String phoneNum;
	private String pwd;

	public GetCarListTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread GetCarListTask started...");
	}

	/**
	 * fromActivity must be "OrderWaitingActivity" or "HomeActivity" and must match mContext's real
	 * class; any other value means no message is sent.
	 */
	public GetCarListTask(Context mContext, String lati, String longti, String fromActivity) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.lati = lati;
		this.longti = longti;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread GetCarListTask started...");
	}

	/**
	 * orderType is appended exactly as given, with no URL encoding.
	 */
	public GetCarListTask(Context mContext, String lati, String longti, String fromActivity, String orderType) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.lati = lati;
		this.longti = longti;
		this.fromActivity = fromActivity;
		this.orderType = orderType;
		Log.d("TAXI_PASSENGER", "Thread GetCarListTask started...");
	}

	public GetCarListTask(Context mContext, String lati, String longti, String fromActivity, String orderType,
			String carTypeId) {
		this.mContext = mContext;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
		this.activity = (Activity) mContext;
		this.lati = lati;
		this.longti = longti;
		this.fromActivity = fromActivity;
		this.orderType = orderType;
		this.carTypeId = carTypeId;
		Log.d("TAXI_PASSENGER", "Thread GetCarListTask started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Message msg = new Message();
			msg.what = 4003;
			List list = new ArrayList();
			HttpClient httpclient = new DefaultHttpClient();
			// isCityService stays 0 on every failure path, so MyApp.isCityService then ends up
			// false.
			int isCityService = 0;
			String url = mContext.getResources().getString(R.string.api_http_url);
			String city = "";
			String cityCode = "";
			String province = "";
			BDLocation dbLocation = myApp.getCurLocation();
			// With no known location, cityCode, city and province go out as empty values, and
			// curLati and curLongi are left out.
			if (dbLocation != null) {
				cityCode = dbLocation.getCityCode();
				province = dbLocation.getProvince();
				city = dbLocation.getCity();

			}
			try {
				url += "/taxi_passenger/online_drivers_list_android.faces";
				url += "?longtitude=" + this.longti;
				url += "&latitude=" + this.lati;
				url += "&cityCode=" + cityCode;
				// City and province are URL-encoded because they may hold non-ASCII text; UTF-8 is
				// a charset every Java platform must support, so this catch is not expected to
				// run.
				url += "&city=" + URLEncoder.encode(city, "UTF-8");
				url += "&province=" + URLEncoder.encode(province, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (orderType != null) {
				url += "&orderType=" + orderType;
			}

			if (dbLocation != null) {
				url += "&curLati=" + dbLocation.getLatitude();
				url += "&curLongi=" + dbLocation.getLongitude();
			}
			// carTypeId is added only when it is non-null and non-empty.
			if (carTypeId != null && carTypeId.length() > 0) {
				url += "&carTypeId=" + carTypeId;
			}

			Log.d("XXW", "GetCarListTask-------url------>" + url);

			try {
				try {
					HttpGet request = new HttpGet(url);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String response = httpclient.execute(request, responseHandler);
					Log.d("XXW", "GetCarListTask--------response---------->" + response);
					response = response.trim();
					// Any body containing "error" anywhere, even inside a JSON field value, is
					// treated as a failure and gives 703.
					if (response != null && response.indexOf("error") > -1) {
						msg.what = 703;
					} else {
						JSONObject jsonRes = new JSONObject(response);
						// optJSONArray returns null when "data" is missing or is not an array, and
						// then the driver list stays empty.
						JSONArray array = jsonRes.optJSONArray("data");
						if (array != null && array.length() > 0) {
							System.out.println("array.length==" + array.length());
							for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
								JSONObject jsonObj = (JSONObject) array.opt(i);
								Driver driver = new Driver(jsonObj);
								list.add(driver);
							}
						}
						// 获取是否是城际服务的标示:1是城际0不是
						isCityService = jsonRes.optInt("count");
						msg.what = 701;
						msg.arg1 = isCityService;
					}
				} catch (Exception e) {
					// Parse errors and HTTP failures keep 4003, and any drivers parsed before the
					// error remain in the list.
					e.printStackTrace();
				}
			} finally {
				httpclient.getConnectionManager().shutdown();
				// MyApp's driver list is replaced on every run, even with an empty or partial list
				// after a failure.
				myApp.setCurDriverList(list);
				myApp.isCityService = isCityService != 0;
				if (fromActivity.equals("OrderWaitingActivity")) {
					((OrderWaitingActivity) activity).getHandler().sendMessage(msg);
				} else if (fromActivity.equals("HomeActivity")) {
					((HomeActivity) activity).getHandler().sendMessage(msg);
				}
			}
		}
	}
}
