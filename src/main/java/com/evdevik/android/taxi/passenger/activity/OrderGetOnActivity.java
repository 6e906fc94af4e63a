/*
 * Shows a passenger the assigned driver on a Baidu map while waiting for pickup and during the
 * ride. The order arrives either as an intent extra or by an HTTP fetch in GetDataTask, whose
 * result reaches handleMessage through the Handler and then setData. setData fills the driver
 * panel, asks for a driving route from the passenger to the car, and starts a timer that launches
 * CountOrderPriceTask every few seconds. The public setters and getHandler let other objects
 * supply the status, price and distance that message 1077 turns into a redraw. Broadcasts about a
 * driver cancellation or a payment send the passenger to other screens.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.CountOrderPriceTask;
import com.evdevik.android.taxi.passenger.task.GetOnOrderTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback means the Handler built in onCreate delivers every message to
 * handleMessage on the main thread.
 */
public class OrderGetOnActivity extends Activity implements Constant,Handler.Callback {
	private TextView tvTitle;
	/**
	 * Built in onCreate with this activity as callback, so background threads can post results
	 * here through getHandler.
	 */
	private Handler handler;
	private MyApp myApp;
	

	private MapView mMapView;  
	private BaiduMap mBaiduMap;
	/**
	 * Holds the single car marker on the map; drawCar and drawPrice remove it before adding a new
	 * one, so only one car is ever drawn.
	 */
	private Marker driverMarker;
	private View carPopView = null;
	private InfoWindow carInfoWindow;
	
	private TextView carCodeTv;
	private TextView driverNameTv;
	private ImageView star1,
	                  star2,
	                  star3,
	                  star4,
	                  star5;
	private TextView carBrandTv;
	
	private LinearLayout getOnLayout;
	private LinearLayout backLayout;
	private RoutePlanSearch mRoutePlanSearch;

	private String orderId;
	private TaxiOrder taxiOrder;
	
	private BroadcastReceiver receiver;
	
	private TextView rightTv;
	private Driver driver;
	private String driverId;
	/**
	 * Starts at 30 but findViews replaces it with the intrinsic height of the car_position
	 * drawable; the popups are lifted by this many pixels so they sit above the marker.
	 */
	private int carLocationHeight = 30;
	/**
	 * orderStatus, price and distance are strings filled through the public setters and read only
	 * by the 1077 branch of handleMessage, which parses price and distance.
	 */
	private String orderStatus;
	private String price;
	private String distance;
	private View pricePopView;
	private View titleLayout;
	
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Set from the "fromOrderDetail" extra; when true, setData shows the back layout even if the
	 * order has no use time.
	 */
	private boolean fromOrderDetail=false;

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	/**
	 * Gives tasks running off the main thread a way to post messages that end up in handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/****
	 * 定时器
	 */
	Timer timer = new Timer();
	/**
	 * Gate for the timer task: it stays false until setData starts the timer, and a driver-cancel
	 * broadcast sets it back to false so later ticks do nothing.
	 */
	boolean isRunning=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_get_on);
		myApp = (MyApp)getApplication();
		handler=new Handler(this);
		// May be null; onCreate only reads it when no "orderId" extra is present.
		taxiOrder=(TaxiOrder)getIntent().getSerializableExtra("taxiOrder");
		// findViews must run before setListeners because the listeners are attached to views it
		// looks up, and it may already load the order.
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle=(TextView)findViewById(R.id.title);
		tvTitle.setText("等待接驾");
		carCodeTv = (TextView)this.findViewById(R.id.carCodeTv);
		driverNameTv = (TextView)this.findViewById(R.id.driverNameTv);
		getOnLayout=(LinearLayout)this.findViewById(R.id.getOnLayout);
		backLayout=(LinearLayout)this.findViewById(R.id.backLayout);
		titleLayout=this.findViewById(R.id.order_title);
		star1=(ImageView)this.findViewById(R.id.star1);
		star2=(ImageView)this.findViewById(R.id.star2);
		star3=(ImageView)this.findViewById(R.id.star3);
		star4=(ImageView)this.findViewById(R.id.star4);
		star5=(ImageView)this.findViewById(R.id.star5);
		rightTv=(TextView)this.findViewById(R.id.rightTv);
		rightTv.setText("取消");
		carBrandTv=(TextView)this.findViewById(R.id.carBrandTv);
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car,null);
		pricePopView=super.getLayoutInflater().inflate(R.layout.popview_distance_price, null);
		
		// This ImageView is never added to a layout; it only loads car_position so the drawable's
		// intrinsic height can be measured.
		ImageView carPositionImageView = new ImageView(OrderGetOnActivity.this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carPositionImageView.setImageResource( R.drawable.car_position);
		carLocationHeight=carPositionImageView.getDrawable().getIntrinsicHeight();
		
		//初始化地图
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		// Sets to INVISIBLE each direct child of the map view that is a ZoomControls,
		// RelativeLayout or ImageView, which covers the map's built-in controls.
		int count = (int)mMapView.getChildCount();      
		
		for (int i = 0; i < count; i++) {      
			View child = mMapView.getChildAt(i);  
			if (child instanceof ZoomControls || child instanceof RelativeLayout || child instanceof ImageView) {      
				child.setVisibility(View.INVISIBLE);      
			}  
		}
		
		fromOrderDetail=getIntent().getBooleanExtra("fromOrderDetail", false);
		orderId=getIntent().getStringExtra("orderId");
		// An "orderId" extra wins: the order is fetched and setData runs later on message 701.
		// Only without it is the passed TaxiOrder shown at once; with neither, nothing is loaded.
		if(this.orderId!=null){
			refresh();
		}else if(this.taxiOrder!=null){
			setData();
		}
		// The receiver is built before registration, since registerReceiver passes the receiver
		// field to the platform.
		initReceiver();
	    registerReceiver();
	}

	private void setData() {
		// The back button is shown only for an order with a use time or when opened from the order
		// detail screen; otherwise backing out depends on the layout's default visibility.
		if(taxiOrder.getUseTime()!=null||fromOrderDetail){
			backLayout.setVisibility(View.VISIBLE);
		}
		orderId=taxiOrder.getOrderId();
		driver=taxiOrder.getDriver();
		if(this.driver!=null){
			driverId=driver.getDriverId()+"";
			searchDistance(driver);
			// Masks characters at index 2 and 3 of the car code. For "AB12345": "AB" + "**" +
			// "345" gives "AB**345"; "ABCD" becomes "AB**"; codes shorter than 4 are shown
			// unchanged.
			String carCode=driver.getCarCode().length()<4?driver.getCarCode():driver.getCarCode().substring(0,2)+"**"+driver.getCarCode().substring(4, driver.getCarCode().length());
			carCodeTv.setText(carCode+"  "+driver.getSucOrderCount()+"单");
			driverNameTv.setText(driver.getDriverNameFirst());
			if(driver.getBrandName()!=null){
				this.carBrandTv.setText(driver.getBrandName());
			}
		    // A score from 0 to 5 shows that many stars from the left; any other value leaves the
		    // stars as the layout set them.
		    int score=driver.getScore();
		    switch (score) {
			case 0:
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
				break;
			case 1:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
				break;
			case 2:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.GONE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
				break;
			case 3:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
				break;
			case 4:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.VISIBLE);
				star5.setVisibility(View.GONE);
				break;
			case 5:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.VISIBLE);
				star5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		    // Centres the map on the driver's position; the route search started above will later
		    // draw the car and its popup there.
		    LatLng driverLatLng = new LatLng(driver.getLati(),driver.getLongi());
		    MapStatus mMapStatus = new MapStatus.Builder().target(driverLatLng).build();
	        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
	        mBaiduMap.setMapStatus(mMapStatusUpdate);
	        mBaiduMap.setMyLocationEnabled(false);
		}
		if(this.taxiOrder!=null){
			// Status strings are compared against the enum's integer value turned into text. A
			// boarded or started order hides the cancel text, because cancelling no longer
			// applies.
			if(taxiOrder.getStatus().equals(CommEnum.OrderStatus.GETON.getVauleInt()+"")||
			  taxiOrder.getStatus().equals(CommEnum.OrderStatus.DRIVING_SERVICE_START.getVauleInt()+"")){
				tvTitle.setText("行驶中");
				rightTv.setVisibility(View.GONE);
			}else{
				rightTv.setVisibility(View.VISIBLE);
			}
			// The destination marker is drawn only when both coordinates are present; each is
			// parsed with Double.parseDouble.
			if(taxiOrder.getEndLat()!=null&&taxiOrder.getEndLng()!=null){
				LatLng endLatLng = new LatLng(Double.parseDouble(taxiOrder.getEndLat()),Double.parseDouble(taxiOrder.getEndLng()));
				BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.end_sign);
				OverlayOptions ooA = new MarkerOptions().position(endLatLng).icon(bdMyLocation).zIndex(9).draggable(false);  
	            mBaiduMap.addOverlay(ooA);
			}
		}
		// First tick after 15 000 ms, then every 5 000 ms, until onDestroy cancels the timer.
		timer.schedule(task, 15000, 5000);
		isRunning=true;
	}

	private void refresh() {
		// Without a network only a toast is shown, and the screen stays empty until it is opened
		// again.
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			new GetDataTask().execute();
		}
	}
	
	public void searchDistance(Driver driver){
		this.driver=driver;
		// The route starts at the passenger's last location held by MyApp and ends at the driver;
		// with no stored location no search is made and no car is drawn.
		BDLocation bdLocation = myApp.getCurLocation();
		if(bdLocation!=null){
			double startLati = bdLocation.getLatitude();
			double startLongti = bdLocation.getLongitude();
			PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));
		 	LatLng endLocation = new LatLng(driver.getLati(), driver.getLongi());
			PlanNode enNode = PlanNode.withLocation(endLocation);
			if(mRoutePlanSearch!=null){
			    try {
			    	// The search is asynchronous; its answer comes back in
			    	// routePlanResultlistener.onGetDrivingRouteResult, which calls drawCar. Errors
			    	// thrown while starting the search are only printed.
			    	mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 绘制当前车辆距离.
	 * @param distanceInt
	 * @param duration
	 */
	public void drawCar(int distanceInt,int duration){
		System.out.println("---------绘制车辆位置-----");
		// Clears the previous popup and marker first, so repeated calls from status polling do not
		// stack markers.
		if(carInfoWindow!=null){
			mBaiduMap.hideInfoWindow();
		}
		if(driverMarker!=null){
			driverMarker.remove();
		}
		LatLng driverLatLng = new  LatLng(driver.getLati(), driver.getLongi());
		String orderType=taxiOrder.getType();
		BitmapDescriptor carLocation =BitmapDescriptorFactory.fromResource( R.drawable.car_position);
		// The marker icon follows the order type: RENT uses car_position, DRIVING_SERVICE the
		// driver icon, TAXI the taxi icon, and any other type keeps the car_position descriptor
		// built just above.
		if(orderType.equals(CommEnum.OrderType.RENT.getVaule())){
			carLocation=this.bdCarLocation;
		}else if(orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())){
			carLocation=this.bdCarLocationDriving;
		}else if(orderType.equals(CommEnum.OrderType.TAXI.getVaule())){
			carLocation=this.bdCarLocationTaxi;
		}
		
		OverlayOptions ooAcar = new MarkerOptions().position(driverLatLng).icon(carLocation).zIndex(9).draggable(false);  
	    driverMarker=(Marker)mBaiduMap.addOverlay(ooAcar);
	    TextView distanct=(TextView)carPopView.findViewById(R.id.distanct);
		// distanceInt is divided by 1000.0 before formatting, so 2350 becomes 2.35 and is then
		// formatted with the "####0.0" pattern.
		distanct.setText(CommMethod.convertMoneyString((distanceInt/1000.0),"####0.0"));
		TextView useTime=(TextView)carPopView.findViewById(R.id.useTime);
		// Under 60 the duration is shown as seconds; otherwise integer division gives whole
		// minutes, so 150 shows "2分钟" and the remaining 30 are dropped.
		if(duration<60){
			useTime.setText(duration+"秒");	
		}else{
			int second=duration/60;
			useTime.setText(second+"分钟");	
		}
		if(mBaiduMap.getProjection()!=null){
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(driverLatLng);
			// Converts the car position to screen pixels, moves it up by the icon height, and
			// converts back, so the popup is anchored above the car rather than on top of it.
			carPoint.y-=this.carLocationHeight;
			final LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);
			carInfoWindow=new InfoWindow(carPopView, llInfo, null);
			if(carInfoWindow!=null){
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}
	
	/**
	 * 绘制当前距离与价格.
	 * @param distanceInt
	 * @param price
	 */
	public void drawPrice(int distanceInt,double price){
		System.out.println("---------drawPrice 绘制车辆位置-----");
		if(carInfoWindow!=null){
			mBaiduMap.hideInfoWindow();
		}
		if(driverMarker!=null){
			driverMarker.remove();
		}
		// Unlike drawCar, this always uses the car_position icon, whatever the order type.
		LatLng driverLatLng = new  LatLng(driver.getLati(), driver.getLongi());
		BitmapDescriptor carLocation =BitmapDescriptorFactory.fromResource(R.drawable.car_position);
		OverlayOptions ooAcar = new MarkerOptions().position(driverLatLng).icon(carLocation).zIndex(9).draggable(false);  
		driverMarker=(Marker)mBaiduMap.addOverlay(ooAcar);
	    TextView distanct=(TextView)pricePopView.findViewById(R.id.distanctTv);
		distanct.setText(CommMethod.convertMoneyString((distanceInt/1000.0),"####0.0"));
		TextView priceTv=(TextView)pricePopView.findViewById(R.id.priceTv);
		priceTv.setText(CommMethod.convertMoneyString(price,"####0.0"));
		
		if(mBaiduMap.getProjection()!=null){
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(driverLatLng);
			carPoint.y-=this.carLocationHeight;
			final LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);
			// Tapping the price popup opens ShowHtml with a fee-detail page built from the
			// api_http_url resource and the current orderId.
			InfoWindow.OnInfoWindowClickListener infolistener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					Intent i=new Intent(OrderGetOnActivity.this,ShowHtml.class);
					String urlPath=getResources().getString(R.string.api_http_url)+"/app/showOrderPrice.faces?orderId="+orderId;
					i.putExtra("title", "费用明细");
					i.putExtra("url", urlPath);
					startActivity(i);
				}
			};
			carInfoWindow=new InfoWindow(pricePopView, llInfo, infolistener);
			if(carInfoWindow!=null){
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}
	

	public void setListView(List<SuggestionResult.SuggestionInfo> list) {
	}
	

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts the no-boarding reason screen for a result; onActivityResult finishes
				// this activity when that screen returns RESULT_OK.
				Intent i=new Intent(OrderGetOnActivity.this,NoGetOnReasonActivity.class);
				i.putExtra("orderId", taxiOrder.getOrderId());
				startActivityForResult(i, HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);
			}
		});
		getOnLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				comfireGetOn();
			}
		});
		findViewById(R.id.callDriverImage).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Reads driver at tap time, so the number is from the latest driver set by
				// setData, setDriver or searchDistance.
				callDriver(driver.getTel());
			}
		});
	}
	
	public void callDriver(String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫"+tel+"？");
		builder.setTitle("提示");
		// The parameter is copied into a final local so the anonymous click listener below can
		// capture it.
		final String tempTel=tel;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL dials directly instead of opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void comfireGetOn() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog builds its own layout on first
		// show, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		
		TextView messageTv = (TextView)window.findViewById(R.id.messageTv);
		messageTv.setText("确定上车吗？");
		
		LinearLayout cancelLayout = (LinearLayout)window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout)window.findViewById(R.id.submitLayout);
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				submitGetOn();
			}
		});
		
	}
	
	Thread thread;
	public void submitGetOn(){
		showProgressDialog();
		// A previous get-on thread that is still alive is interrupted before a new one starts, so
		// repeated confirmations each start a fresh GetOnOrderTask.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new GetOnOrderTask(this,taxiOrder));
		thread.start();
	}

	/**
	 * 监听退出键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean back_pressed=false;
		// A back press on this screen only shows a toast and is consumed, so the activity stays
		// open; other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			 Toast.makeText(getApplicationContext(), 
		        		"请稍后，订单进行中。", 
					Toast.LENGTH_SHORT).show(); 
			back_pressed=true;
		}else{
			back_pressed=super.onKeyDown(keyCode, event);
		}
	        
	    return back_pressed;
	}
	
	ProgressDialog dialog = null;

	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		// The user can cancel the progress dialog, which then dismisses itself; the request thread
		// keeps running.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	protected void closeProgressDialog() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes any progress dialog first, whichever case follows.
		closeProgressDialog();
		switch(msg.what){
		// 701 comes from GetDataTask after taxiOrder has been replaced, so setData shows the
		// freshly fetched order.
		case 701:
			setData();
			break;
		// GetDataTask sends 703 when the request fails with an exception, and 4003 for a
		// "forbidden" or "error" reply; both show the same toast.
		case 703:
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		// Hides the get-on button and marks the local order as boarded, so later checks in setData
		// treat it as in progress.
		case 4001:
			this.getOnLayout.setVisibility(View.GONE);
			taxiOrder.setStatus(CommEnum.OrderStatus.GETON.getVauleInt()+"");
			break;
		// Nothing happens until orderStatus has been set; each branch below depends on that
		// string.
		case 1077:
			if(orderStatus==null) break;
			// A finished or cancelled order replaces this screen with OrderDetailActivity for the
			// same orderId.
			if(orderStatus.equals(CommEnum.OrderStatus.FINISHED.getVauleInt()+"")||
			   orderStatus.equals(CommEnum.OrderStatus.CANCEL.getVauleInt()+"")){
				Intent intent=new Intent(this,OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				finish();
			}else{
				// For a boarded or started order, the car is redrawn with distance and price only
				// when both values are present.
				if(orderStatus.equals(CommEnum.OrderStatus.GETON.getVauleInt()+"")||
		       		orderStatus.equals(CommEnum.OrderStatus.DRIVING_SERVICE_START.getVauleInt()+"")){
					// distance must be a whole-number string, as it goes through Integer.parseInt;
					// price goes through Double.parseDouble.
					if(distance!=null&&price!=null){
						int distanceInt=Integer.parseInt(distance);
						double priceDouble=Double.parseDouble(price);
						drawPrice(distanceInt,priceDouble);
						animateCarMapCenter(driver.getLati(),driver.getLongi());
						tvTitle.setText("行驶中");
						rightTv.setVisibility(View.GONE);
					}
				}else if(orderStatus.equals(CommEnum.OrderStatus.UNFINISHED.getVauleInt()+"")){
					searchDistance(driver);
				}else if(orderStatus.equals(CommEnum.OrderStatus.DRIVER_CANCEL.getVauleInt()+"")){
					myApp.displayToast("司机已将订单改派其他司机,请耐心等候");
					Intent intent=new Intent(this,OrderWaitingActivity.class);
					startActivity(intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			
    		Passenger passenger = myApp.getCurPassenger(); 
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces?phoneNum=" + passenger.getPhoneNum()
					+ "&password=" + passenger.getPassword()
					+ "&orderId=" + orderId;
			// the password is masked so it never reaches the log
			Log.d("TAXI_PASSENGER","url:"+url.replace("&password=" + passenger.getPassword(), "&password=***"));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Starts as 703, so any exception below leaves 703 as the reply and the user sees the
			// request-failed toast.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER","response text------------:"+response);
				// The reply is trimmed before being compared with the fixed replies "forbidden",
				// "login_error" and "error"; anything else is parsed as a JSON order.
				response = response.trim();
				if(response.equals("forbidden")){
		    		msg.what = 4003;
		    	}else if(response.equals("login_error")){
		    		msg.what = 20010;
		    	}else if(response.equals("error")){
		    		msg.what = 4003;
		    	}else{
		    		// taxiOrder is replaced on this background thread; the UI reads it only after
		    		// message 701 reaches handleMessage.
		    		JSONObject jsonObj = new JSONObject(response);
		    		taxiOrder=new TaxiOrder(jsonObj);
		    		msg.what = 701;
		    	}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block shuts the client down and always sends a message, so the
				// progress dialog is closed and the user gets a result even after an exception.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	 
	 /**
 	 * 路径规划的监听器
 	 */
 	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener(){
 
 		public void onGetWalkingRouteResult(WalkingRouteResult result) {
 
 		}
 
 		public void onGetTransitRouteResult(TransitRouteResult result) {
 
 		}
 
 		public void onGetDrivingRouteResult(DrivingRouteResult result) {
 			// A missing result or any search error is ignored, leaving the previous car marker and
 			// popup in place.
 			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
 				
				return;
			}
			if (mBaiduMap != null) {
			    // Only the first route line is used; its distance and duration feed drawCar.
			    DrivingRouteLine drivingLine=result.getRouteLines().get(0);
				System.out.println(" title :"+drivingLine.getTitle()+" distance:"+drivingLine.getDistance()+" Duration"+drivingLine.getDuration());
                drawCar(drivingLine.getDistance(),drivingLine.getDuration()); 
			}
 
 		}
 	};  
 	
 	 TimerTask task = new TimerTask(){  
		 /**
		  * n秒执行要呆的任务
		  */
	     public void run() {
	    	 // Timer ticks run on a background thread, so the work is posted to the UI thread
	    	 // where isRunning is checked before a new CountOrderPriceTask thread starts.
	    	 runOnUiThread(new Runnable() {  
	    		    public void run() {
	    		    	if(isRunning){
	    		    		new Thread(new CountOrderPriceTask(OrderGetOnActivity.this,taxiOrder.getOrderId(),taxiOrder.getCarTypeId())).start();
	    		    	}
	    		    }   
	    		}); 
	     }
	 };
	 
	 /**
	  * The icons drawCar picks from by order type; they are built once when the activity is
	  * created, not on each redraw.
	  */
	 BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
	 BitmapDescriptor bdCarLocationTaxi = BitmapDescriptorFactory.fromResource(R.drawable.car_taxi);
	 BitmapDescriptor bdCarLocationDriving = BitmapDescriptorFactory.fromResource(R.drawable.driver_man);
	 BitmapDescriptor bdCarLocationDrivingFemale = BitmapDescriptorFactory.fromResource(R.drawable.driver_female);

	@Override
	protected void onDestroy() {
		// Stopping the timer ends the price polls, and unregistering the receiver stops broadcasts
		// from reaching a destroyed activity.
		timer.cancel();
		unregisterReceiver(receiver); 
		super.onDestroy();
		mRoutePlanSearch.destroy(); // 不用时，请在Activity执行onDestroy时执行mRoutePlanSearch.destroy()，释放所占用的资源。
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER","onActivityResult");
		// Each listed request code finishes this screen when RESULT_OK comes back; 18 is the code
		// used when DriverCancelOrderActivity is started from the receiver.
		if(requestCode==HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT){
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==3){
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==18){
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==HOME_OPTION.REQUEST_PAY_RESULT){
			if(resultCode==RESULT_OK){
				Intent i=new Intent(this,EvaluationAddActivity.class);
				i.putExtra("orderId", data.getStringExtra("orderId"));
				startActivity(i);
				finish();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER","onResume");
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initReceiver() {

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				
				/**
				 * 司机取消订单.
				 */
				if (action.equals("receive_driver_cancel_order")) {
					// A null extra falls back to the current order, so the ids below match and the
					// cancellation is treated as applying to this screen.
					String result = intent.getStringExtra("response_for_new_order");
					try {
						System.out.println("司机接单情况result====:"+result);
						// ThreadManager sends no order: it tells of the passenger's current one
						TaxiOrder order = result == null ? taxiOrder : new TaxiOrder(new JSONObject(result));
						if (taxiOrder.getOrderId().equals(order.getOrderId())) {
							// Stops further price polls and clears MyApp's current order before
							// showing the cancellation screen.
							isRunning=false;
							myApp.setCurTaxiOrder(null);
							
							Intent intent2=new Intent(OrderGetOnActivity.this,DriverCancelOrderActivity.class);
							startActivityForResult(intent2, 18);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				/**
				 * 乘客付款.
				 */
				else if(action.equals("receive_car_price")){
					String result = intent.getStringExtra("response_for_new_order");
					if(result==null) return;	// ThreadManager sends no fare: the poll finds the finished order
					try {
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						// A pay type of "C" only shows the cash-received message; any other value
						// opens the wallet payment screen for the order's pay price.
						if(order.getPayType()!=null&&order.getPayType().equals("C")){
							showDialogOrderInfo("司机已现金收款。",order.getOrderId());
						}else{
							// Started for REQUEST_PAY_RESULT, so a successful payment comes back
							// to onActivityResult and moves on to the evaluation screen.
							Intent i=new Intent(OrderGetOnActivity.this,WallectPayWayActivity.class);
							double realPayPrice=order.getPayPrice();
							i.putExtra("payPrice", realPayPrice+"");
							i.putExtra("payModel", "taxi_price");
							i.putExtra("orderId", order.getOrderId());
							i.putExtra("orderType", order.getType());
							startActivityForResult(i, HOME_OPTION.REQUEST_PAY_RESULT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		};
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_driver_cancel_order");
		filter.addAction("receive_car_price");
		this.registerReceiver(receiver, filter);
	}
	
	/**
	 * Closing this message dialog opens the order detail screen for the given orderId while this
	 * activity stays open.
	 */
	private void showDialogOrderInfo(String msg,final String orderId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);

		TextView messageText = (TextView) window.findViewById(R.id.messageTv);
		messageText.setText(msg);

		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent=new Intent(OrderGetOnActivity.this,OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 移动地图，并且将气球放在地图以上.
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void animateCarMapCenter(double latitude, double longitude) {
		Log.d("TAXI_PASSENGER", "animateMapCenter");
		// The map moves only when MyApp holds a current location, although the target is the given
		// coordinates.
		if (myApp.getCurLocation() != null) {
			LatLng ll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	
	   /**
	    * 马赛克.
	    * @param str
	    * @param type
	    * @return
	    */
	    private String mosaicInf(String str,int type){
			// An empty string is returned unchanged. Type 0 replaces the first character with "X",
			// so "abc" becomes "Xbc".
			if(str.length()>=1){
				if(type==0){
					str=str.substring(1, str.length());
					str="X"+str;
				}else{
					// Any other type replaces the first ASCII letter with "**", so "A123B" becomes
					// "**123B"; a string with no letter is unchanged.
					str=str.replaceFirst("[a-zA-Z]", "**");
				}
			}
			return str;
		}

}
