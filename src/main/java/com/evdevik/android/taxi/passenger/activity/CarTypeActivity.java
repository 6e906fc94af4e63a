/*
 * Loads the list of car types from the server in a background task, then shows a fare estimate for
 * the selected type using the distance and duration passed in the launching intent. onCreate reads
 * the extras, shows a progress dialog and starts GetCarTypeTask. The task fills carTypeList and
 * posts a message, and handleMessage closes the dialog and calls showPrice for the preselected
 * type id. Tapping one of the three type rows calls showPrice with 1, 2 or 3. The submit row
 * returns the shown id and name with RESULT_OK, while the back row and cancelling the dialog
 * finish without setting a result.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.CarType;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeActivity extends Activity implements Constant, Handler.Callback {
	private TextView tvTitle;
	private MyApp myApp;
	private Handler handler;
	/**
	 * Kept so closeProgressDialog can dismiss it; null means no dialog is showing.
	 */
	ProgressDialog dialog = null;
	
	private LinearLayout backLayout;
	private RelativeLayout shushiLayout;//舒适型布局
	private RelativeLayout shangwuLayout;//商务型布局
	private RelativeLayout haohuaLayout;//豪华型布局
	private ImageView shushiSelect;//舒适型选择
	private ImageView shangwuSelect;//商务型选择
	private ImageView haohuaSelect;//豪华型选择
	private ImageView showCarTypeImg;//图片
	private TextView showPrice;//价格
	private TextView showCarType;//车型
	private TextView description;//车辆描述
	private TextView showDistance;//预估路程
	private TextView priceDetail;//价格明细
	private LinearLayout submitLayout;//提交布局
	/**
	 * Starts as the id string from the intent and is overwritten by showPrice with the matched
	 * type's id; handleMessage parses it and submit returns it.
	 */
	private String carTypeId;//车型id
	private String carTypeName;//车型名称
	private List<CarType> carTypeList;
	
	
	/**
	 * What code for a finished list request; any failure leaves the message at what 0, so
	 * handleMessage only closes the dialog.
	 */
	private final int CARTYPE_LIST = 1;//车型列表
	/**
	 * Kilometres from the intent, multiplied by the per-km price in showPrice; stays 0 when the
	 * intent has no extras.
	 */
	private double distance = 0;//预估距离
	/**
	 * Shown to the user as minutes only; the fare calculation does not use it.
	 */
	private int useSecond = 0;//预估用时 单位:分钟
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		
		setContentView(R.layout.car_type);
		// Built on the UI thread with this activity as callback, so messages posted by the
		// background task run handleMessage on the UI thread.
		handler = new Handler(this);
		
		findViews();
		setListeners();
		
		// The dialog is opened before the task starts, and handleMessage closes it when the task's
		// message arrives.
		this.showWaitDialog("正在获取数据…");
		new GetCarTypeTask().execute();
	}

	/*
	 * 实例化控件对象
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("预估车费");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		shushiLayout = (RelativeLayout) findViewById(R.id.shushiLayout);
		shangwuLayout = (RelativeLayout) findViewById(R.id.shangwuLayout);
		haohuaLayout = (RelativeLayout) findViewById(R.id.haohuaLayout);
		shushiSelect = (ImageView) findViewById(R.id.shushiSelect);
		shangwuSelect = (ImageView) findViewById(R.id.shangwuSelect);
		haohuaSelect = (ImageView) findViewById(R.id.haohuaSelect);
		showCarTypeImg = (ImageView) findViewById(R.id.showCarTypeImg);
		showPrice = (TextView) findViewById(R.id.showPrice);
		showCarType = (TextView) findViewById(R.id.showCarType);
		priceDetail = (TextView) findViewById(R.id.priceDetail);
		description = (TextView) findViewById(R.id.description);
		showDistance = (TextView) findViewById(R.id.showDistance);
		submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
		
		// Without extras, distance and useSecond stay 0 and carTypeId stays null, so handleMessage
		// skips showPrice and nothing is preselected.
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null){
			distance = extras.getDouble("distance");
			// For example, a distance of 12.34 is shown as "12.3".
			DecimalFormat format = new DecimalFormat("#.0");//只显示小数点后一位
			useSecond = extras.getInt("useSecond");
			carTypeId = extras.getString("carTypeId");
			showDistance.setText("预估"+format.format(distance)+"公里，用车"+useSecond+"分钟");
		}
	}

	/*
	 * 设置监听
	 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarTypeActivity.this.finish();
			}
		});
		
		shushiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//1舒适型,2商务型，3豪华型
				showPrice(1);
			}
		});
		
		shangwuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrice(2);
			}
		});
		
		haohuaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrice(3);
			}
		});
		
		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// carTypeName is null until showPrice has matched a type, so submitting before
				// that returns only the intent's id.
				Intent it = new Intent();
				it.putExtra("carTypeId", carTypeId);
				it.putExtra("carTypeName", carTypeName);
				setResult(RESULT_OK,it);
				CarTypeActivity.this.finish();
			}
		});
	}
	
	/**
	 * The task's return value is unused; it hands its result back through carTypeList and a
	 * handler message instead.
	 */
	private class GetCarTypeTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/car_type.faces";
			BDLocation loc = myApp.getCurLocation();
			// The city parameter is added only when a current location is known; otherwise the
			// server gets no city.
			if (loc!=null)
				url += "?city=" +loc.getCity();
			Log.d("TAXI_PASSENGER", "监听订单状态:" + url);
			HttpGet request = new HttpGet(url);
			String response;
			// Created with what 0 before the request, so every path, including exceptions, still
			// sends a message that closes the dialog.
			Message msg = new Message();
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();

				// These three text replies leave msg.what at 0, so no prices are shown.
				if(response.equals("forbidden")){
					
				}else if(response.equals("login_error")){
					
				}else if(response.equals("error")){
					
				}else{
					JSONArray array = new JSONArray(response);
					// An empty array leaves carTypeList as it was (null on first load) but still
					// reports CARTYPE_LIST; showPrice then returns without changes.
					if(array!=null&&array.length()>0){
						carTypeList = new ArrayList<CarType>();
						for(int i=0; array!=null && array.length()>0&&i<array.length();i++){
							JSONObject obj = (JSONObject) array.opt(i);
							CarType carType = new CarType(obj);
							carTypeList.add(carType);
						}
					}
					
					msg.what = CARTYPE_LIST;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally so the client's connections are released on success and on every
				// exception.
				httpclient.getConnectionManager().shutdown();
			}
			
			// Sent after the try block so it is reached on every path.
			handler.sendMessage(msg);
			return null;
		}
	}
	
	/**
	 * Looks up the CarType whose id equals the argument and shows its price details and estimated
	 * fare: base price + distance × per-km price, plus the night charge if the current time falls
	 * in its night window. Example: base 10, per-km 2.5 and distance 4 give 10 + 10 = 20, and a
	 * night charge of 5 gives "￥25.0". Returns without any change when the list is null or empty.
	 */
	private void showPrice(int carTypeId){
		if(this.carTypeList!=null&&this.carTypeList.size()>0){
			for(CarType car:this.carTypeList){
				if(car.getId()!=carTypeId)
					continue;
				String priceDetail = car.getBcBasePrice()+"元 + 公里*"+car.getBcKmPrice()+"元 + " 
						+car.getNightPrice()+"元(夜间服务费"+car.getNightStart()+"-"+car.getNightEnd()+")";
				this.priceDetail.setText(priceDetail);
				description.setText(car.getDescription());
				double totalPrice = car.getBcBasePrice()+distance*car.getBcKmPrice();
				
				Date now = new Date();
				// The night window is today's date string followed by the type's start and end
				// times, and both strings are passed to CommMethod.isInDates.
				String strDateBegin = CommMethod.convertDateToStr(now)+" "+car.getNightStart();
				String strDateEnd = CommMethod.convertDateToStr(now)+" "+car.getNightEnd();
	    		boolean isNightTime = CommMethod.isInDates(strDateBegin,strDateEnd);
	    		if(isNightTime){
	    			totalPrice += car.getNightPrice();
	    		}
				DecimalFormat format = new DecimalFormat("#.0");//只显示小数点后一位
				this.showPrice.setText("￥"+format.format(totalPrice));
				this.showCarType.setText(car.getName());
				// Records the shown type so the submit row returns it to the caller.
				this.carTypeId = car.getId()+"";
				this.carTypeName = car.getName();
				break;
			}
			
			// Switches on the argument, not on a matched car, so the highlight and image change
			// for 1–3 even if no loaded type had that id.
			switch (carTypeId) {
			case 1:
				shushiSelect.setVisibility(View.VISIBLE);
				shangwuSelect.setVisibility(View.INVISIBLE);
				haohuaSelect.setVisibility(View.INVISIBLE);
				showCarTypeImg.setImageResource(R.drawable.img_shushi);
				break;
			case 2:
				shushiSelect.setVisibility(View.INVISIBLE);
				shangwuSelect.setVisibility(View.VISIBLE);
				haohuaSelect.setVisibility(View.INVISIBLE);
				showCarTypeImg.setImageResource(R.drawable.img_shangwu);
				break;
			case 3:
				shushiSelect.setVisibility(View.INVISIBLE);
				shangwuSelect.setVisibility(View.INVISIBLE);
				haohuaSelect.setVisibility(View.VISIBLE);
				showCarTypeImg.setImageResource(R.drawable.img_haohua);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts an empty message with the given what code, which reaches handleMessage on the UI
	 * thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * 取得网络时显示对话框
	 * @param progMsg
	 */
	protected void showWaitDialog(String progMsg) {
		dialog = ProgressDialog.show(this, null, progMsg);
		dialog.setCancelable(true);
		// Cancelling the wait dialog closes the whole screen rather than leaving it open with no
		// car types loaded.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				CarTypeActivity.this.finish();
			}
		});
	}

	/**
	 * 取得数据后关闭对话框
	 */
	protected void closeProgressDialog() {
		// The null check makes repeated calls harmless, and resetting to null marks that no dialog
		// is open.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case CARTYPE_LIST:
			if(!CommMethod.isEmpty(carTypeId)){
				// Expects carTypeId to hold a decimal integer such as "2".
				int carId = Integer.parseInt(carTypeId);
				showPrice(carId);
			}
			break;
		default:
			break;
		}
		return false;
	}

}
