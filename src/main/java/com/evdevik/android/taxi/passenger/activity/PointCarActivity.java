/*
 * Shows the details of one car passed in the launching intent, and lets the passenger pick it or
 * close the screen. onCreate looks up the views and creates the GeoCoder, attaches the listeners,
 * then reads the Car extra and fills the screen; initData needs both the GeoCoder and its listener
 * to be ready. The car's address comes back asynchronously from a Baidu reverse geocode and is
 * written into carAddressTv by the listener. The choice goes back to the caller as an activity
 * result: the car number with RESULT_OK, or a message code received through the Handler.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.math.BigDecimal;

public class PointCarActivity extends Activity implements Constant, Handler.Callback {
	TextView carCodeTv, carStatusTv, carAddressTv, distinceTv, unitText;
	LinearLayout cancelPointCarLayout, pointCarLayout;
	ImageView ImageLevel1, ImageLevel2, ImageLevel3, ImageLevel4, ImageLevel5;

	/**
	 * Built with this activity as its Callback, so messages sent to it are handled by
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	private MyApp myApp;
	Car car;
	/**
	 * Created in findView and released in onDestroy.
	 */
	GeoCoder mSearch;
	Thread thread;
	private int intBackCount;

	OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		// Runs after the request sent in initData. On a null result or any error the address text
		// is left as it was.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			carAddressTv.setText(result.getAddress());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_call_car);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findView();
		setListen();
		// initData reads this object without a null check, so the caller must put a Car under
		// "car".
		car = (Car) getIntent().getSerializableExtra("car");
		initData();
	}

	public void initData() {
		carCodeTv.setText(car.getCarNo());
		String statusName = "";
		// Driver status "0" gets one label; any other value, including an empty string, gets the
		// other.
		if (car.getDriverStatus().equals("0"))
			statusName = "空载";
		else
			statusName = "重载";
		carStatusTv.setText(statusName);
		// The distance is rounded half-up to one decimal before the unit is chosen. For example,
		// 1234.56 becomes 1234.6, is divided by 1000, and 1.2346 is formatted with "####0.0" under
		// the larger unit. 523.47 becomes 523.5 and is shown as is.
		double distance = new BigDecimal(car.getDCdistances()).setScale(1,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		if (distance > 999) {
			double distanceDouble = distance / 1000.0;
			distinceTv.setText(CommMethod.convertMoneyString(distanceDouble,
					"####0.0"));
			unitText.setText("公里");
		} else {
			distinceTv.setText(distance + "");
			unitText.setText("米");
		}
		// A level that is not numeric throws NumberFormatException here. Levels 0 to 5 fill that
		// many of the five icons. Any other value leaves the icons as the layout set them.
		int levelInt = Integer.parseInt(car.getLevel());
		Log.d("TAXI_PASSENGER", "levelInt==" + levelInt);
		if (levelInt == 0) {
			ImageLevel1.setImageResource(R.drawable.credit_no);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 1) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_no);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 2) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_no);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 3) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_no);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 4) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_no);
		} else if (levelInt == 5) {
			ImageLevel1.setImageResource(R.drawable.credit_show);
			ImageLevel2.setImageResource(R.drawable.credit_show);
			ImageLevel3.setImageResource(R.drawable.credit_show);
			ImageLevel4.setImageResource(R.drawable.credit_show);
			ImageLevel5.setImageResource(R.drawable.credit_show);
		}
		LatLng ll = new LatLng(car.getLatitude(), car.getLongitude());
		ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
		reverseGeoCodeOptionnew.location(ll);
		// The answer comes later, in onGetReverseGeoCodeResult.
		mSearch.reverseGeoCode(reverseGeoCodeOptionnew);

		// When a current order with an operation id exists, the pick button is grayed. Its click
		// handler then does nothing.
		if (myApp.getCurTaxiOrder() == null
				|| myApp.getCurTaxiOrder().getOperationId() == null) {

		} else {
			pointCarLayout.setBackgroundResource(R.color.gray);
		}
	}

	public void findView() {
		carCodeTv = (TextView) this.findViewById(R.id.carCodeTv);
		cancelPointCarLayout = (LinearLayout) this
				.findViewById(R.id.cancelPointCarLayout);
		pointCarLayout = (LinearLayout) this.findViewById(R.id.pointCarLayout);
		carStatusTv = (TextView) this.findViewById(R.id.carStatusTv);
		carAddressTv = (TextView) this.findViewById(R.id.carAddressTv);
		distinceTv = (TextView) this.findViewById(R.id.distinceTv);
		unitText = (TextView) this.findViewById(R.id.unitText);
		ImageLevel1 = (ImageView) this.findViewById(R.id.level1);
		ImageLevel2 = (ImageView) this.findViewById(R.id.level2);
		ImageLevel3 = (ImageView) this.findViewById(R.id.level3);
		ImageLevel4 = (ImageView) this.findViewById(R.id.level4);
		ImageLevel5 = (ImageView) this.findViewById(R.id.level5);

		// Created here, not in setListen, because setListen attaches the listener to it.
		mSearch = GeoCoder.newInstance();
	}

	public void setListen() {
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);
		cancelPointCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pointCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A passenger who is not logged in is sent to ActivityLogin, and this screen stays
				// open. A logged-in passenger with no active order gets the car number returned to
				// the caller.
				if (myApp.isLogin()) {
					if (myApp.getCurTaxiOrder() == null
							|| myApp.getCurTaxiOrder().getOperationId() == null) {
						Intent data = new Intent();// 数据对象
						data.putExtra("carCode", car.getCarNo());
						setResult(Activity.RESULT_OK, data);// 设置返回数据
						finish();
					}
				} else {
					Intent i = new Intent(PointCarActivity.this,
							ActivityLogin.class);
					startActivity(i);
				}
			}
		});

	}

	/**
	 * Gives other code the Handler so it can send the result codes that close this screen.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Each listed code, from 701 to 707 except 704, is set as this activity's result code before
	 * it finishes. Other codes are ignored. Returning false lets the Handler also run its own
	 * handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			setResult(701);
			finish();
			break;
		case 702:
			setResult(702);
			finish();
			break;
		case 703:
			setResult(703);
			finish();
			break;
		case 705:
			setResult(705);
			finish();
			break;
		case 706:
			setResult(706);
			finish();
			break;
		case 707:
			setResult(707);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the GeoCoder before the activity is torn down.
		mSearch.destroy();
		super.onDestroy();
	}
}
