/*
 * Submits a new ride order to the server on a background thread and reports the outcome to the
 * calling screen through its Handler. run reads the order, passenger and location held by MyApp,
 * builds a parameter map and posts it with StreamUtil. It then maps the trimmed reply to a message
 * code and writes the returned order id back into the TaxiOrder from getCurTaxiOrder (for
 * notPayOrder, the status as well). The order type, whether a voice path is set, and whether
 * useTime was given to the constructor decide which Activity subclass the Context is cast to, so
 * the caller must be the matching screen.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DrivingServiceComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmActivity;
import com.evdevik.android.taxi.passenger.activity.OrderComfirmTaxi;
import com.evdevik.android.taxi.passenger.activity.OrderVoiceActivity;
import com.evdevik.android.taxi.passenger.activity.ReserveActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class NewOrderTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	Activity activity;
	TaxiOrder order;
	String useTime;
	
	/**
	 * The Context must be an Activity whose Application is MyApp, or the casts throw
	 * ClassCastException. useTime stays null, so a result for an order that is neither TAXI nor
	 * DRIVING_SERVICE goes to OrderComfirmActivity.
	 */
	public NewOrderTask(Context mContext) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity) mContext;
		Log.d("TAXI_PASSENGER","Thread NewOrderTask started...");
	}

	/**
	 * useTime here only affects routing. The request sends the order's own getUseTime, not this
	 * field, and a non-null value here sends the result to ReserveActivity.
	 */
	public NewOrderTask(Context mContext, String useTime) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (Activity) mContext;
		this.useTime = useTime;
		Log.d("TAXI_PASSENGER","Thread NewOrderTask started...");
	}

	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/newOrder.faces";
			//"carTypeId" 叫车车型ID
			//"city" 城市
			//"startLati" 上车纬度
			//"startLongti" 上车经度
			//"startAddr" 上车地址
			//"endLati" 下车纬度
			//"endLongti" 下车经度
			//"endAddr" 下车地址
			//"type" 下单类型:TAXI-1分钟叫车/RENT-预约租车
			//"voicePath" 录音路径
			//"price" 预估费用
			//"useTime" 预约时间
			//"passengerTel" 联系电话
			Message msg = new Message();
			// 4003 is kept when the reply is null or matches no branch, so a failed request and an
			// unknown reply look the same to the screen.
			msg.what = 4003;
			
			Map<String,String> params = new HashMap<String,String>();
			order = myApp.getCurTaxiOrder();
			
			Passenger curPassenger=myApp.getCurPassenger();
			params.put("phoneNum",curPassenger.getPhoneNum());
			params.put("password",curPassenger.getPassword());
			params.put("startLati",order.getStartLat());
			params.put("startLongti",order.getStartLng());
			params.put("startAddr",order.getStartAddr());
			//订单类型 一分钟等类型的还是预约类型的
			params.put("type",order.getType());
			// The destination is optional, but its three parts are sent together or not at all.
			// One empty field drops the whole drop-off point.
			if (!CommMethod.isEmpty(order.getEndAddr()) 
					&& !CommMethod.isEmpty(order.getEndLat()) 
					&& !CommMethod.isEmpty(order.getEndLng())) {
				params.put("endAddr",order.getEndAddr());
				params.put("endLati",order.getEndLat());
				params.put("endLongti",order.getEndLng());
			}
			
			//添加城市
			BDLocation bdl = myApp.getCurLocation();
			// The city is left out when MyApp holds no location.
			if (bdl != null) {
				params.put("city", bdl.getCity());
			}
			
			// Only RENT orders send price and useTime, and only TAXI orders send voicePath. Other
			// types, such as DRIVING_SERVICE, send neither. The price is turned into its string
			// form by concatenating an empty string.
			if (order.getType() != null && order.getType().equals(CommEnum.OrderType.RENT.getVaule())) {
				params.put("price",order.getPrice()+"");
				if (order.getUseTime() != null) {
					params.put("useTime", order.getUseTime());
				}
				
			} else if (order.getType() != null && order.getType().equals(CommEnum.OrderType.TAXI.getVaule())) {
				if (order.getVoicePath() != null) {
					params.put("voicePath", order.getVoicePath());
				} 
			}
			
			if (order.getCarTypeId() != null) {
				params.put("carTypeId", order.getCarTypeId());
			}
			// requestDriverId names a specific driver. It is sent only when the order already
			// carries a driver with an id.
			if(order.getDriver()!=null&&order.getDriver().getDriverId()!=null){
				params.put("requestDriverId",""+order.getDriver().getDriverId());
			}

			if (order.getPassengerPhoneNum() != null) {
				params.put("passengerTel",order.getPassengerPhoneNum());
			}

			Log.d("TAXI_PASSENGER", "url:"+url);
			Log.d("TAXI_PASSENGER", "url:"+order.getEndAddr()+"---"+order.getStartAddr()); 
			String responseBody=StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER","response text:"+responseBody);
			
			if(responseBody!=null){
				responseBody=responseBody.trim();
				
				// Exact matches are checked first, then substring tests, so a reply containing
				// both notPayOrder and ok is treated as notPayOrder.
				if(responseBody.equals("forbidden")){
					msg.what = 4003;
				}else if(responseBody.equals("login_error")){
					msg.what=20010;
				}else if(responseBody.equals("error")){
					msg.what = 4003;
					
				}else if(responseBody.indexOf("notPayOrder")>-1){
					// 返回格式: notPayOrder,订单ID,订单状态
					String[] tmpArray=responseBody.split(",");
					// For a reply notPayOrder,123,2 this stores order id 123 and status 2 on the
					// order before signalling 20013.
					String orderIdStr = tmpArray[1];
					String status=tmpArray[2];
					order.setOrderId(orderIdStr);
					order.setStatus(status);
					msg.what = 20013;
				}
				else if(responseBody.indexOf("ok") > -1){
					// Expects ok,<id>, so ok,456 sets order id 456. Any reply that merely contains
					// ok is parsed this way.
					String orderIdStr = responseBody.split(",")[1];
					order.setOrderId(orderIdStr);
					
					msg.what = 4001;
				}
			}
			// DRIVING_SERVICE goes to DrivingServiceComfirmActivity. TAXI goes to
			// OrderVoiceActivity when a voice path exists, and to OrderComfirmTaxi otherwise. Any
			// other type, including null, goes to OrderComfirmActivity or ReserveActivity
			// depending on the constructor's useTime.
			if(order.getType()!=null&&order.getType().equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())){
				((DrivingServiceComfirmActivity)activity).getHandler().sendMessage(msg);
			}else if(order.getType()!=null&&order.getType().equals(CommEnum.OrderType.TAXI.getVaule())){
				if (order.getVoicePath() != null) {
					((OrderVoiceActivity)activity).getHandler().sendMessage(msg);
				}else{
					((OrderComfirmTaxi)activity).getHandler().sendMessage(msg);
				}
			}else{
				if(useTime==null){
					((OrderComfirmActivity)activity).getHandler().sendMessage(msg);
				}else{
					((ReserveActivity)activity).getHandler().sendMessage(msg);
				}
				
			}
			
		}
	}

}
