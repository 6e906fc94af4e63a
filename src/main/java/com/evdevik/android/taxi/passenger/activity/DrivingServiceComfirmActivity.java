/*
 * Confirms a driving-service order before it is sent: it shows the start and end addresses from
 * the current TaxiOrder held in MyApp, plans a driving route between them with the Baidu route
 * search, shows the estimated kilometres and minutes, and asks CountDrivingPriceTask for a fare.
 * Background work runs on one shared Thread, and results come back as messages on the Handler
 * returned by getHandler, which handleMessage dispatches by their what code. The public setters
 * and getHandler let code that holds this activity store distance, minutes and price strings and
 * post messages. Place pickers and the submit button all read or change the same order object in
 * MyApp, so the screen depends on that shared object.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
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
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.CountDrivingPriceTask;
import com.evdevik.android.taxi.passenger.task.NewOrderTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * Handler.Callback routes every message on the handler built in onCreate to handleMessage on the
 * main thread, so UI updates there need no extra posting.
 */
public class DrivingServiceComfirmActivity extends Activity implements Constant, Handler.Callback {
	private AsyncImageLoader loader= AsyncImageLoader.getInstance();
	/**
	 * Private message code for centering the map; it must stay distinct from the other what codes
	 * handled in handleMessage (4001, 20013, 4003, 1072, 20010).
	 */
	private final int WHAT_NEW_LOCATION =107;
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL=16;
	private final int MAP_ANIMATION_DEFAULT_DURATION=300;
	private TextView showDistance;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LinearLayout carNumberLayout;
	
	private TextView carTypetv, reserveDriverSign;
	private TextView reserveTimeText;
	private LinearLayout reserveTimeLayout;
	private String reserveTimeStr ;
	private ClearEditText passengerPhoneEdit;
	
	private LinearLayout reserveStartPlaceLayout;
	private TextView reserveStartText;
	private LinearLayout reserveEndPlaceLayout;
	private TextView reserveEndText;
	private LinearLayout submitLayout;
	private TextView showPrice;
	private TextView couponTv;
	private LinearLayout backLayout;
	private TextView tvTitle;
	
	/**
	 * Route length in kilometres, set from the route result and reused when the car type changes
	 * and the price is counted again.
	 */
	private double distance;
	/**
	 * Despite its name, this holds the route duration divided by 60, which the route text labels
	 * as minutes; it is sent to the price task as a string.
	 */
	private int useSecond;
	/**
	 * Default car type copied into the order on submit; a car type result (request 1073) replaces
	 * it.
	 */
	private String carTypeId="4";
	private String carTypeName="舒适型";

	private RoutePlanSearch mRoutePlanSearch;
	private DrivingRouteOverlay routeOverlay;
	private MyApp myApp;
	/**
	 * One worker thread shared by the price and new-order tasks; starting either interrupts the
	 * previous one if it is still alive.
	 */
	Thread thread;
	
	/**
	 * Both price strings are parsed with Double.parseDouble in handleMessage, so any value set
	 * here must be numeric or that case throws.
	 */
	private String couponPrice;
	private String countPrice;
	private Handler handler;
	
	private CircularImage infoCarIcon;  
	private TextView carNumberTV, driverPhoneTv, driverNameTv;
	InputMethodManager manager;
	private ImageView star1, star2,star3,star4,star5;
	
	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}
	public void setDistance(double distance) {
		CommMethod.convertMoneyString(distance, null);
		this.distance = distance;
	}
	public void setUseSecond(int useSecond) {
		this.useSecond = useSecond;
	}
	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}
	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_service_order_comfirm);
		myApp= (MyApp) getApplication();
		// The handler is bound to the main looper because onCreate runs there; it has to exist
		// before the message sent below.
		handler=new Handler(this);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		findViews();
		setListeners();
		
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Queued rather than called directly, so the map is centered only after onCreate returns
		// and the layout is in place.
		handler.sendEmptyMessage(WHAT_NEW_LOCATION);
		
		// 初始化搜索模块，注册搜索事件监听
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// The listener is registered here, before any searchDistance call, which only happens
		// after a place picker returns.
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		// The driver panel is shown only when the app flag is set; onResume clears the flag, so it
		// affects only the launch that reads it here.
		if(!myApp.getIsShowCarNumber()){
			System.out.println("carNumberLayout");
			carNumberLayout.setVisibility(View.GONE);
		} else{
			System.out.println("carNumberTVgetIsShowCarNumber");
			carNumberLayout.setVisibility(View.VISIBLE);
			carNumberTV=(TextView) findViewById(R.id.carNumberTV);
			driverPhoneTv=(TextView) findViewById(R.id.driverPhoneTv);
			driverNameTv=(TextView) findViewById(R.id.driverNameTv);
			star1=(ImageView) findViewById(R.id.star1);
			star2=(ImageView) findViewById(R.id.star2);
			star3=(ImageView) findViewById(R.id.star3);
			star4=(ImageView) findViewById(R.id.star4);
			star5=(ImageView) findViewById(R.id.star5);
			
			// In this branch the order and its driver are expected to exist; the driver fields
			// fill the panel.
			Driver driver = myApp.getCurTaxiOrder().getDriver();
			driver.getCarCode();
			driverNameTv.setText(driver.getDriverName());
			carNumberTV.setText(""+driver.getJialing());
			driverPhoneTv.setText(driver.getTel());
			// A score from 1 to 5 shows that many stars, e.g. 3 shows star1 to star3 and hides the
			// rest; any other score leaves the stars as the layout defines them.
			switch(driver.getScore()){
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
			}
			
			carNumberLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views reach here, so tapping an empty area hides the soft
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!= null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS) ;
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void findViews() {
		carNumberLayout = (LinearLayout) findViewById(R.id.carNumberLy);
		tvTitle=(TextView) findViewById(R.id.title);
		tvTitle.setText("信息确认");
		backLayout=(LinearLayout) findViewById(R.id.backLayout);
		reserveEndPlaceLayout = (LinearLayout) findViewById(R.id.reserveEndPlaceLayout);
		reserveStartPlaceLayout = (LinearLayout) findViewById(R.id.reserveStartPlaceLayout);
		submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
		

		reserveStartText = (TextView) findViewById(R.id.reserveStartText);
		passengerPhoneEdit = (ClearEditText) findViewById(R.id.passengerPhoneEdit);
		Passenger curPassenger=myApp.getCurPassenger();
		// Prefills the contact phone with the signed-in passenger's number when one is known.
		if(!CommMethod.isEmpty(curPassenger.getPhoneNum())){
			passengerPhoneEdit.setText(curPassenger.getPhoneNum());
		}
		reserveEndText = (TextView) findViewById(R.id.reserveEndText);
		showPrice = (TextView) findViewById(R.id.showPrice);
		couponTv = (TextView) findViewById(R.id.couponTv);
		showDistance = (TextView) findViewById(R.id.showDistance);
		TaxiOrder order= myApp.getCurTaxiOrder();
		// Start address precedence: the order's own start address, else the current located
		// address, whose name and coordinates are also written into the order so searchDistance
		// and submit can use them.
		if(order!=null&&!CommMethod.isEmpty(order.getStartAddr())){
			reserveStartText.setText(order.getStartAddr());
		} else{
			AddressInfo addressInfo=myApp.getCurAddressInfo();
			if(addressInfo!=null){
				reserveStartText.setText(addressInfo.getName());
				order.setStartAddr(addressInfo.getName());
				order.setStartLat(addressInfo.getLati());
				order.setStartLng(addressInfo.getLongi());
			}
		}

		infoCarIcon=(CircularImage) findViewById(R.id.infoCarIcon); 
		// Photo URL is the API base URL plus "/driver_photo/" plus the driver's photo file; the
		// placeholder R.drawable.tx shows until it loads.
		if(myApp.getCurTaxiOrder().getDriver()!=null){
			String url=getResources().getString(R.string.api_http_url);
			String imageUrl=url+"/driver_photo/"+myApp.getCurTaxiOrder().getDriver().getPhotoProfile();
			loadImage(infoCarIcon, imageUrl, R.drawable.tx);
		}
	}
	
	public void setListView(List<SuggestionResult.SuggestionInfo> list) {
	}
	
	private void setListeners() {
		submitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (network, start address, phone), and each one stops at the
				// first failure with its own toast.
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				String startAddr = reserveStartText.getText().toString();
				if(TextUtils.isEmpty(reserveStartText.getText())){
					myApp.displayToast("请输入出发地");
					return;
				}
				
				String mobile=passengerPhoneEdit.getText().toString();
				if(TextUtils.isEmpty(mobile)){
					myApp.displayToast("没有联系电话！");
					return;
				}
				
				if (CommMethod.isEmpty(startAddr)||CommMethod.isEmpty(mobile)) {
					return;
				}
				
				TaxiOrder order = myApp.getCurTaxiOrder();
				// The shared order is filled with service type, car type and phone just before it
				// is sent, so those values reflect the screen at submit time.
				order.setType(CommEnum.OrderType.DRIVING_SERVICE.getVaule());
				order.setCarTypeId(carTypeId);
				order.setPassengerPhoneNum(mobile);
				submitOrder(order);
			}
		});
		

		reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both address rows open the same picker, told apart by the placeType extra; the
				// request code sends the result to the matching branch of onActivityResult.
				Intent i = new Intent(DrivingServiceComfirmActivity.this, ReserveEndPlaceActivity.class);
				i.putExtra("placeType", "start");
				startActivityForResult(i, HOME_OPTION.RESERVE_START_PLACE_SELECT);
			}
		});

		reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(DrivingServiceComfirmActivity.this, ReserveEndPlaceActivity.class);
				i.putExtra("placeType", "end");
				startActivityForResult(i, HOME_OPTION.RESERVE_END_PLACE_SELECT);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	ProgressDialog dialog = null;
	
	protected void showProgressDialog() {
		// Cancelable so the back key can dismiss the loading dialog while the order request is
		// pending.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		//如果10秒还没有数据返回，就去掉loading，防止死等
		final ProgressDialog shownDialog = dialog;
		// A local Handler on the current thread's looper, separate from the message handler field.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				if (dialog == shownDialog) {
					closeProgressDialog();
				}
			}
		}, 10*1000);
	}
	
	protected void closeProgressDialog() {
		// The null check makes repeated calls harmless, and resetting to null is what the
		// timeout's identity check relies on.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the loading dialog first, including map and price messages, where
		// no dialog is usually open.
		closeProgressDialog();
		
		switch (msg.what) {
		// 下单成功
		case 4001:
			finish();
			Intent i = new Intent(this,OrderWaitingActivity.class);
			startActivity(i);
			break;
			case WHAT_NEW_LOCATION:
				if(myApp.getCurLocation()!=null){
					mapAnimateTo(myApp.getCurLocation().getLatitude(), myApp.getCurLocation().getLongitude(),
							BAIDU_MAP_DEFAULT_ZOOM_LEVEL, MAP_ANIMATION_DEFAULT_DURATION);
				}
				break;
			// 有未完成订单
			case 20013:
				TaxiOrder order=myApp.getCurTaxiOrder();
				showDialogNoFinish(order.getOrderId(), order.getStatus());
				break;
			case 4003:
				myApp.displayToast("请求失败。");
				break;
			// 价格已更新
			case 1072:
				if(countPrice!=null){
					double tempPrice=Double.parseDouble(countPrice);			
					showPrice.setText(CommMethod.convertMoneyString(tempPrice, null));
					if(tempPrice>0&&couponPrice!=null){
						double couponPriceDouble = Double.parseDouble(couponPrice);
						if(couponPriceDouble>0){
							couponTv.setText("已优惠"+CommMethod.convertMoneyString(couponPriceDouble, null)+"元");
						}
					}
				}
				break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		// Returning false lets Handler.handleMessage also run, and for a plain Handler that does
		// nothing.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the route search, and then forwards onDestroy to the MapView as the map SDK
		// requires.
		if (mRoutePlanSearch != null) {
			mRoutePlanSearch.destroy();
		}
		mMapView.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		// 出发地 (the picker closes with RESULT_OK or one of OrderComfirmActivity's codes for a
		// history or saved pick)
		if (requestCode == HOME_OPTION.RESERVE_START_PLACE_SELECT) {
			// Any result other than cancel is accepted; the text is read from the shared order, so
			// the picker must already have written the start address there.
			if (resultCode != RESULT_CANCELED) {
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				searchDistance();
			}
		}
		// 目的地
		else if (requestCode == HOME_OPTION.RESERVE_END_PLACE_SELECT) {
			if (resultCode != RESULT_CANCELED) {
				// The end address shown is taken from the shared order, and the route is planned
				// again once both ends have coordinates.
				AddressInfo selectAddressInfo = (AddressInfo) data.getSerializableExtra("selectAddressInfo");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
				searchDistance();
			}
		}
		// 预约时间
		else if (requestCode == HOME_OPTION.RESERVE_TIME_SELECT) {
			// The time is parsed and reformatted with the same pattern to normalise it;
			// reserveTimeStr keeps that form, while the label shows CommMethod.getDateStr of the
			// date.
			if (resultCode == RESULT_OK) {
				String reservetime =data.getStringExtra("reservetime");
				System.out.println("reservetime=="+reservetime);
				if (!CommMethod.isEmpty(reservetime)) {
					Date reserveDate=CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
					reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
					reserveTimeStr=reservetime;
					String dateStr=CommMethod.getDateStr(reserveDate);
					reserveTimeText.setText(dateStr);
				}
			}
		}
		// 车型
		else if (requestCode == 1073) {
			if (resultCode == RESULT_OK) {
				String ctId=data.getStringExtra("carTypeId");
				String ctName=data.getStringExtra("carTypeName");
				if(!CommMethod.isEmpty(ctId)){
					carTypeId=ctId;
					carTypetv.setText(ctName);
					countPriceFromUrl(distance+"");
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		// Forwards the lifecycle to the MapView and turns on the location layer only while the
		// screen is visible.
		mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
		// Clears the flag read in onCreate, so later launches hide the driver panel unless it is
		// set again.
		myApp.setIsShowCarNumber(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}
	
	private void countPriceFromUrl(String distance) {
		// interrupt only sets the thread's interrupt flag; an older task that ignores it can still
		// finish and post its result.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new CountDrivingPriceTask(this, distance,useSecond+""));
		thread.start();
	}
	
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		// Without a start address nothing is sent and no dialog is shown.
		if(CommMethod.isEmpty(taxiOrder.getStartAddr())){
			myApp.displayToast("当前无位置信息，请先定位。");
		} else{
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new NewOrderTask(this));
			thread.start();
		}
	}

	// 路线规划监听
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}
		
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
		}

		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// Failed or empty searches are ignored, leaving the previous distance, price and
			// overlay in place.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || mBaiduMap == null) {
				return;
			}
			List<DrivingRouteLine> routeLineList=result.getRouteLines();
			int i=1;
			for(DrivingRouteLine drl:routeLineList){
				System.out.println("===="+(i++)+" title :"+drl.getTitle()+" distance:"+drl.getDistance());
			}
			
			// Only the first returned route is used; the search asked for the distance-first
			// policy.
			DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
			
			// Metres to kilometres, e.g. 12345 becomes 12.345, which "#.0" shows as "12.3"; the
			// duration in seconds is divided by 60 with integer division, so 1530 becomes 25.
			double distance=drivingRouteLine.getDistance()/1000.0;
			setDistance(distance);
			// 用时（分钟）
			setUseSecond(drivingRouteLine.getDuration()/60);
			//预估距离、时间
			DecimalFormat df = new DecimalFormat("#.0");
			
			//显示预估距离、时间文字描述
			showDistance.setText("预估"+df.format(distance)+"公里，用时"+drivingRouteLine.getDuration()/60+"分钟");
			countPriceFromUrl(distance+"");
			
			// The old route overlay is removed so only the latest route is drawn, then the map
			// zooms to fit the new one.
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(drivingRouteLine);
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	};
	
	private void searchDistance() {
		TaxiOrder order = myApp.getCurTaxiOrder();
		
		// Coordinates are stored as strings; the search runs only when all four are present, so
		// picking just one end changes nothing.
		if (CommMethod.isEmpty(order.getStartLat()) || CommMethod.isEmpty(order.getStartLng())
				|| CommMethod.isEmpty(order.getEndLat()) || CommMethod.isEmpty(order.getEndLng())) {
			return;
		}
		
	    /** 发起路线规划搜索 */

			//百度
			double startLati = Double.parseDouble(order.getStartLat());
			double startLongti = Double.parseDouble(order.getStartLng());
			PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));
			
			double endLati = Double.parseDouble(order.getEndLat());
			double endLongti = Double.parseDouble(order.getEndLng());
			LatLng endLocation=new LatLng(endLati, endLongti);
			PlanNode enNode = PlanNode.withLocation(endLocation);
			if(mRoutePlanSearch!=null){
				try {
					// An exception from the search is only printed, and no route result will
					// arrive for that attempt.
					mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode)
					.to(enNode)
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	public void mapAnimateTo(double latitude,double longitude, int zoomLevel, int durationMs){
		 try {		
			// Two animations are queued: a plain zoom, then a combined zoom and target over
			// durationMs; a zoomLevel of 0 or less skips the first but is still passed to the
			// builder.
			if(zoomLevel>0){
				MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(zoomLevel);
				if(ms!=null&&mBaiduMap!=null){
					mBaiduMap.animateMapStatus(ms);
				}
			}
		  LatLng ll = new LatLng(latitude,longitude);
		  MapStatus.Builder build =new MapStatus.Builder();
		  MapStatus ms = build.zoom(zoomLevel).target(ll).build();
		  MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		  if(u!=null&&mBaiduMap!=null){
			  mBaiduMap.animateMapStatus(u,durationMs);
		  }
		}catch (Exception e) {
		    	e.printStackTrace();
		    }
	}
	
	/**
	 * 异步加载图片
	 */
	private void loadImage(ImageView imageView, String url, int id) {
		// The placeholder is set first; a cached drawable replaces it at once, and on a cache miss
		// the placeholder stays for the callback built around the same view.
		try {
			imageView.setImageResource(id);
			CallbackImpl ci=new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, ci);
			if(cacheImage!=null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 未完成提示
	 */
	private void showDialogNoFinish(final String orderId, final String status) {
		// The dialog is shown first, and then its window content is replaced by the custom message
		// layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_msg);
		TextView tv = (TextView) window.findViewById(R.id.messageTv);
		tv.setText("您有未完成订单，请先完成该订单。");
		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				//已完成
				if (status.equals(CommEnum.OrderStatus.FINISHED.getVauleInt() + "")) {
					Intent intent = new Intent(DrivingServiceComfirmActivity.this,OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					finish();
				}
				//其它
				else {
					Intent i = new Intent(DrivingServiceComfirmActivity.this, OrderGetOnActivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
					finish();
				}
			}
		});
	}
	
}
