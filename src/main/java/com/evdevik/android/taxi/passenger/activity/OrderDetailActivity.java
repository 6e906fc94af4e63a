/*
 * Shows one taxi or driving-service order: it loads the order from the server, fills the detail
 * screen, draws the trip on a Baidu map and offers calling, sharing, paying, rating and feedback.
 * Network work runs in AsyncTasks or plain threads that store results in fields (orderDetail,
 * mList, orderDetail's share time) and then post a numeric message to handler; handleMessage then
 * runs on the main thread and updates the UI, mostly through setData. Two flows feed the same
 * RoutePlanSearch and listener: the GPS points from GetPointTask, and the driving-service pass-by
 * points from the order, each drawn as a driving-route overlay. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy reacts to price pushes by reloading the order or opening
 * the payment screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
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
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.DriverGps;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.entity.Track;
import com.evdevik.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.evdevik.android.taxi.passenger.task.GetEvaluationTask;
import com.evdevik.android.taxi.passenger.task.StoreDriversTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.Coordinate;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that handler, built on this instance in onCreate, hands every
 * message posted by the background tasks to handleMessage on the main thread.
 */
public class OrderDetailActivity extends Activity implements Handler.Callback,Constant {
	  private MyApp myApp;
	  /**
	   * One progress dialog slot shared by showWaitDialog and showProgressDialog; either close
	   * method dismisses whichever dialog is current and clears the field.
	   */
	  private ProgressDialog dialog = null;
	  private AlertDialog dialogs;
	  private LinearLayout backLayout;
	  private EditText payPriceText;
	  private TextView title;
	  private TextView freTv;
	  private TextView createTimeTv;
	  private TextView passengerNameTv;
	  private TextView passengerTelTv; 
	  private TextView name;
	  private TextView carNumText; 
	  private TextView startAddrText;
	  private TextView endAddrText;
	  private TextView tvPayType,tvPayPrice,tvPayTime;
	  private TextView priceTv;
	  private TextView bookingTimeText;
	  private TextView peopleCountTv;
	  private TextView evaluationText; 
	  private Button typeBtn;
	  private Button statusBtn;
	  private TextView useTimeText;
	  private LinearLayout endLayout;
	  private LinearLayout shareLayout;
	  private LinearLayout bookingTimeLayout;
	  private LinearLayout evaluationAddLayout;
	  private LinearLayout bottomPayLayout;
	  private LinearLayout meterPayLayout;
	  private LinearLayout getOnLayout;
	  private LinearLayout drivingServiceLayout;
	  private LinearLayout layout11;
	  private LinearLayout closeBottomPayLayout;
	  private LinearLayout callLayout;
	  private LinearLayout paySubmitLayout;
	private ImageView payTypeImage;
	  private Button addMoneyBtn;
	  private Button subMoneyBtn;
	  private TextView showPriceTv;
	  private String orderId;
	  private RoutePlanSearch mRoutePlanSearch;
	  private BaiduMap mBaiduMap;
	  private MapView mMapView;
	  public DisplayMetrics mDisplayMetrics;
	  BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.blue_point);
	  BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
	  BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start);
	  BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.final_end);
	  Polyline mPolyline;
	  private InfoWindow carInfoWindow;
	  /**
	   * Default marker height in pixels; findview replaces it with the intrinsic height of the
	   * final_end drawable, and drawCarQipao lifts the info window by this many pixels.
	   */
	  private int carLocationHeight = 30;
	  private LatLng carLatlng;
	  private View carPopView = null;
	  /**
	   * Written by GetDataTask on a worker thread and read on the main thread after message 701,
	   * so it stays null until the first load succeeds; most click handlers check for that.
	   */
	  private TaxiOrder orderDetail;
	  Handler handler;
	  /**
	   * Holds the most recent worker started by getEvaluation, storeDrivers or abolirDriverStore;
	   * a new request interrupts the previous one if it is still alive.
	   */
	  Thread thread;
	  private WebSettings mSettings;
	  private BroadcastReceiver receiver; 
	  /**
	   * Set when a store or unstore message arrives; on back press it makes this activity return
	   * RESULT_OK so the caller can reload.
	   */
	  private boolean isParentRefresh=false;
	  private List<Track> listtracks;
	/**
	 * Message code GetPointTask posts when the GPS list loaded; handleMessage answers it with
	 * drawAirLine.
	 */
	public final int POINT_OK=1;
	/**
	 * Track points filled by GetPointTask in server order; each Coordinate keeps longitude and
	 * latitude as strings.
	 */
	private ArrayList<Coordinate> mList = new ArrayList<Coordinate>();
	/**
	 * Route nodes built by drawAirLine from mList; drawAirLine appends to this list and does not
	 * clear it first.
	 */
	private List<PlanNode>  mPlanNodes =new ArrayList<PlanNode>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		myApp=(MyApp) getApplication();
		// The handler must exist before findview, because findview may call refresh, whose task
		// posts its result to this handler.
		handler=new Handler(this);
		// findview may already start GetDataTask, before mRoutePlanSearch below exists; this works
		// because the result only reaches setData through a handler message, and the main thread
		// handles it after onCreate returns.
		findview();
		mDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    mRoutePlanSearch = RoutePlanSearch.newInstance();
	    // Driving results from both drawAirLine and requestDrivingServiceRoutePlan arrive through
	    // this single listener.
	    mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
	    setListeners();
	    // Hides every direct MapView child that is a ZoomControls, RelativeLayout or ImageView,
	    // such as the built-in zoom buttons, leaving only the map itself.
	    int count =  mMapView.getChildCount(); 
	    for(int i = 0;i<count;i++){ 
	       View child = mMapView.getChildAt(i); 
	       if(child instanceof ZoomControls){
	           child.setVisibility(View.INVISIBLE); 
	       } 
	       if(child instanceof RelativeLayout){
	           child.setVisibility(View.INVISIBLE); 
	       }
	       if(child instanceof ImageView){
	           child.setVisibility(View.INVISIBLE); 
	       }
	    }
	    // The receiver object must be built before registerReceiver uses it; onDestroy unregisters
	    // the same instance.
	    initReceiver();
		registerReceiver();
		// Loads the recorded GPS points for the order in parallel with the detail load; the order
		// id was read inside findview just above.
		new GetPointTask().execute();
	    
	}
	
	/**
	 * Binds all views, centres the map on the last known location at zoom 16 when one exists,
	 * measures the marker height and, when the intent carries an orderId, starts the first load.
	 */
	private void findview() {
		callLayout = (LinearLayout) findViewById(R.id.callLayout);
		evaluationAddLayout = (LinearLayout) findViewById(R.id.evaluationAddLayout);
		meterPayLayout = (LinearLayout) findViewById(R.id.meterPayLayout);
		getOnLayout = (LinearLayout) findViewById(R.id.getOnLayout);
		title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		payPriceText = (EditText) findViewById(R.id.payPriceText);
	    drivingServiceLayout = (LinearLayout) findViewById(R.id.drivingServiceLayout);
	    endLayout = (LinearLayout) findViewById(R.id.endLayout);
	    shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
	    bottomPayLayout = (LinearLayout) findViewById(R.id.bottomPayLayout);
	    closeBottomPayLayout = (LinearLayout) findViewById(R.id.closeBottomPayLayout);
	    addMoneyBtn = (Button)   findViewById(R.id.addMoneyBtn);
	    subMoneyBtn = (Button)   findViewById(R.id.subMoneyBtn);
	    paySubmitLayout = (LinearLayout) findViewById(R.id.paySubmitLayout);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		name = (TextView) findViewById(R.id.nameText);
		carNumText = (TextView) findViewById(R.id.carNumText); 
	    startAddrText = (TextView) findViewById(R.id.startAddrText);
	    endAddrText = (TextView) findViewById(R.id.endAddrText);
	    bookingTimeText = (TextView) findViewById(R.id.bookingTimeText);
	    bookingTimeLayout = (LinearLayout) findViewById(R.id.bookingTimeLayout);
	    evaluationText = (TextView) findViewById(R.id.evaluationText);
	    useTimeText = (TextView) findViewById(R.id.useTimeText);
	    peopleCountTv = (TextView) findViewById(R.id.peopleCountTv);
	    priceTv = (TextView) findViewById(R.id.priceTv);
	    tvPayType= (TextView) findViewById(R.id.tvPayType);
	    tvPayPrice= (TextView) findViewById(R.id.tvPayPrice);
	    tvPayTime= (TextView) findViewById(R.id.tvPayTime);
	    freTv= (TextView) findViewById(R.id.freTv);
	    createTimeTv= (TextView) findViewById(R.id.createTimeTv);
	    passengerTelTv= (TextView) findViewById(R.id.passengerTelTv);
	    passengerNameTv= (TextView) findViewById(R.id.passengerNameTv);
	    typeBtn = (Button) findViewById(R.id.typeBtn);
	    statusBtn= (Button) findViewById(R.id.statusBtn);
	    payTypeImage = (ImageView) findViewById(R.id.payTypeImage);
	    showPriceTv = (TextView) findViewById(R.id.showPriceTv);
		mBaiduMap = mMapView.getMap();
		// Without a current location the map keeps its default centre until a route overlay zooms
		// it.
		if( myApp.getCurLocation()!=null){
			System.out.println("-------:"+ myApp.getCurLocation().getLatitude()+" "+myApp.getCurLocation().getLongitude());
			LatLng defaultCenter= myApp.getLastLatiLongi();
			MapStatus mMapStatus = new MapStatus.Builder().target(defaultCenter).zoom(16.0f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			mBaiduMap.setMyLocationEnabled(false);
		}
		// This ImageView is never shown; it only serves to read the drawable's intrinsic height.
		ImageView carPositionImageView = new ImageView(this);
		ViewGroup.LayoutParams lp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		carPositionImageView.setLayoutParams(lp);
		carPositionImageView.setImageResource(R.drawable.final_end);
		carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();
		orderId= getIntent().getStringExtra("orderId");
		// With no orderId no detail request is sent and the screen stays empty except for whatever
		// GetPointTask draws.
		if(orderId!=null){
			refresh();
		}
		
	}
	
	  /**
	   * Maps one loaded order onto the screen; called after each successful load (701) and after
	   * store or unstore messages, so every branch sets visibility both ways where it can change.
	   */
	  private void setData(TaxiOrder orderDetail){
		  if(orderDetail.getDriver()!=null){	// an order cancelled before a driver took it has none
		  // Only the first character of the driver's first name is shown, plus a title suffix; for
		  // "Wang" this gives "W".
		  String driver=orderDetail.getDriver().getDriverNameFirst().substring(0, 1);
		  name.setText(driver+"师傅");
		  // Masks the first run of two digits in the plate: "AB1234" becomes "AB**34"; a plate
		  // with no two adjacent digits is shown unchanged.
		  String carCode=orderDetail.getDriver().getCarCode().replaceFirst("[0-9]{2}", "**");
		  carNumText.setText(carCode);
		  }
		  // Status arrives as a string; a non-numeric value makes parseInt throw here on the main
		  // thread.
		  int status=Integer.parseInt(orderDetail.getStatus());
		  statusBtn.setText(orderDetail.getStatuaName());
		  createTimeTv.setText(orderDetail.getCreateTimeStr());
		  passengerTelTv.setText(orderDetail.getPassengerPhoneNum());
		  passengerNameTv.setText(orderDetail.getPassengerName());
		  typeBtn.setText(CommEnum.OrderType.convertEnum(orderDetail.getType()).getCnName());
		 if(orderDetail.getPeopleCount() != null){
			 peopleCountTv.setText(orderDetail.getPeopleCount()+"人");
			 peopleCountTv.setVisibility(View.VISIBLE);
		 }
		 else{
			peopleCountTv.setVisibility(View.GONE);
		 }
		 // A finished order that already has a passenger rank shows it and turns the rating row
		 // off; a finished order without rank keeps the row clickable, and any other status greys
		 // it out.
		 if(status==CommEnum.OrderStatus.FINISHED.getVauleInt().intValue()){
			 if(orderDetail.getFromPassengerCommentRank()!=null){
				String comment= "已评，" + orderDetail.getFromPassengerCommentRank()+"星";
				 evaluationText.setText(comment);
				 evaluationText.setTextColor(getResources().getColor(R.color.gray));
				 evaluationAddLayout.setClickable(false);
			 }
		 }else{
			 evaluationText.setTextColor(getResources().getColor(R.color.gray));
			 evaluationAddLayout.setClickable(false);
		 }
		 // The boarding row is only offered while the order is unfinished; the driving-service
		 // branch below hides it again for that type.
		 if(status==CommEnum.OrderStatus.UNFINISHED.getVauleInt().intValue()){
			 getOnLayout.setVisibility(View.VISIBLE);
		 }else{
			getOnLayout.setVisibility(View.GONE);	
		 }
		  startAddrText.setText(orderDetail.getStartAddr());
		  endAddrText.setText(orderDetail.getEndAddr());
		  System.out.println("orderDetail.getUseTime():"+orderDetail.getUseTime());
		 // An empty use time hides the booking row with INVISIBLE, so it still takes up its space
		 // in the layout.
		 if(CommMethod.isEmpty(orderDetail.getUseTime())){
			 bookingTimeLayout.setVisibility(View.INVISIBLE);
		 }else{
			 bookingTimeText.setText(orderDetail.getUseTime());
			 bookingTimeLayout.setVisibility(View.VISIBLE);
		 }
		 
		  // No pay time means the order is unpaid: the pay price and tip are shown and the pay bar
		  // appears only once the trip is finished.
		  if(orderDetail.getPayTimeStr() == null){
			  if(orderDetail.getPayPrice()!=null){
				payPriceText.setText(orderDetail.getPayPrice()+"");  
				// The shown fee is pay price plus tip, for example 30.0 and tip "5" give 35.0
				// before formatting; a non-numeric tip makes parseDouble throw.
				Double fre=orderDetail.getPayPrice();
				if(!TextUtils.isEmpty(orderDetail.getTip()) ){
					fre+=Double.parseDouble(orderDetail.getTip());
				}
				freTv.setText(CommMethod.convertMoney1StringCN(fre));
			  }
			 
			 
			   // paySubmitLayout inside this bar sends freTv's text, the price-plus-tip figure,
			   // not the editable payPriceText.
			   if(status==CommEnum.OrderStatus.FINISHED.getVauleInt().intValue()){
				   bottomPayLayout.setVisibility(View.VISIBLE);
			   }else{
				   bottomPayLayout.setVisibility(View.GONE);
			   }
			  // Only taxi orders get the meter row here; it is not hidden again in this method, so
			  // it depends on its initial layout state for other types.
			  if(orderDetail.getType().equals(CommEnum.OrderType.TAXI.getVaule()))
				  meterPayLayout.setVisibility(View.VISIBLE);
		  }else{
			  bottomPayLayout.setVisibility(View.GONE);
		  }
		  
		  // Driving-service orders hide the boarding, rating and plate rows; once finished their
		  // route is planned from the order's own start, end and pass-by coordinates.
		  if(orderDetail.getType().equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())){
			  getOnLayout.setVisibility(View.GONE);
			  evaluationAddLayout.setVisibility(View.GONE);
			  carNumText.setVisibility(View.GONE);
			  if(Integer.parseInt(orderDetail.getStatus()) == CommEnum.OrderStatus.FINISHED.getVauleInt()){
				  requestDrivingServiceRoutePlan();
			  }
		  }
		  orderDetail.getPayTimeStr();
		  // A paid order with a pay type shows the payment block, reusing drivingServiceLayout,
		  // with type name, amount, time and an icon.
		  if(orderDetail.getPayTimeStr() != null && orderDetail.getPayType() != null){
			  drivingServiceLayout.setVisibility(View.VISIBLE);
			  tvPayType.setText(CommEnum.PayTpyeEnum.convertEnum(orderDetail.getPayType()).getCnName());
			  tvPayPrice.setText(orderDetail.getPayPrice()+"");
			  tvPayTime.setText(orderDetail.getPayTimeStr());
			  // "M" and "C" share the yellow currency icon; an unmatched code keeps the icon from
			  // the layout.
			  if(orderDetail.getPayType().equals("M"))
				  payTypeImage.setImageResource(R.drawable.rmb_yellow);
			  else if(orderDetail.getPayType().equals("A"))
				  payTypeImage.setImageResource(R.drawable.alipay);
			  else if(orderDetail.getPayType().equals("W"))
				  payTypeImage.setImageResource(R.drawable.micro_messenger);
			  else if(orderDetail.getPayType().equals("C"))
				  payTypeImage.setImageResource(R.drawable.rmb_yellow);
		  }
	  }
	  
	/**
	 * Without network only a toast appears; otherwise the detail reload starts and a cancelable
	 * wait dialog shows, and cancelling it closes this activity.
	 */
	private void refresh() {
		if( !myApp.isNetworkAvailable()){
			myApp.displayToast(this.getResources().getString(R.string.no_network));
		}else{
			   new GetDataTask().execute();
			   showWaitDialog("正在获取数据…");
		}
	}

	/**
	 * Wires every click handler plus the map status listener; most handlers read orderDetail,
	 * which is null until the first load succeeds.
	 */
	private void setListeners() {
			showPriceTv.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  Intent i = new Intent(OrderDetailActivity.this,ShowHtml.class);
	            	  // Opens the server's price breakdown page for this order in ShowHtml; the
	            	  // order id is appended unencoded.
	            	  String urlPath = getResources().getString(R.string.api_http_url)+"/app/showOrderPrice.faces?orderId="+orderId;
	      	          i.putExtra("title", "费用明细");
	      	          i.putExtra("url", urlPath);
	        	      startActivity(i);
	               }
	        });
		      shareLayout.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            		  // The share text names the start address, adds the end address except
	            		  // for driving-service orders, then appends a fixed invitation line.
	            		  if(orderDetail == null) return;
	            		  String content = "我使用蓝鲸约车用车"+CommEnum.OrderType.convertEnum(orderDetail.getType()).getCnName();
	            		  if(orderDetail.getType().equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule()))
	            			  content += "从" + orderDetail.getStartAddr() + "上车，";
	            		  else 
	            			  content += "从"+ orderDetail.getStartAddr() + "上车，"+orderDetail.getEndAddr() + ",";
	            		  content += ",很方便、便捷，欢迎大家一起使用，分享用车记录还会有佣金返回，可以用来抵扣用车费用。";
	            		  share(content);
	            	
	               }
	        });
	    		
			backLayout.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  // Reports RESULT_OK to the caller only if a store or unstore happened while
	            	  // this screen was open.
	            	  if(isParentRefresh){
		            		Intent intentData=new Intent();
		            		setResult(Activity.RESULT_OK, intentData);
			          }
	            	  finish();
	               }
	        });
			  addMoneyBtn.setOnClickListener(new OnClickListener() {
		              @Override
		              public void onClick(View v) {
		            	  System.out.println("---------addMoneyBtn-------");
		            	  String priceStr= payPriceText.getText().toString();
		            	  if(!CommMethod.isEmpty(priceStr)){
		            		  // Adds one currency unit to the typed price, for example "12.5"
		            		  // becomes 13.5 before formatting; an empty field is ignored.
		            		  double price =Double.parseDouble(priceStr)+1;
		            		  payPriceText.setText(CommMethod.convertMoney1StringCN(price));
		            	  }
		               }
		        });
			  subMoneyBtn.setOnClickListener(new OnClickListener() {
		              @Override
		              public void onClick(View v) {
		            	  System.out.println("---------subMoneyBtn-------");
		            	  String priceStr= payPriceText.getText().toString();
		            	  if(!CommMethod.isEmpty(priceStr)){
		            		  double price =Double.parseDouble(priceStr)-1;
		            		  // A result of zero or less leaves the field unchanged, so "1" stays
		            		  // 1 while "1.5" can go down to 0.5.
		            		  if(price<=0) return;
		            		  payPriceText.setText(CommMethod.convertMoney1StringCN(price));
		            	  }
		               }
		        });
		    		paySubmitLayout.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		              	  // The amount comes from freTv, which setData fills with pay price plus
		              	  // tip; this handler reads orderDetail and its driver without a null
		              	  // check.
		              	  String priceStr= freTv.getText().toString();
		                 	Intent i = new Intent(OrderDetailActivity.this,WallectPayWayActivity.class);
		               	  	i.putExtra("payPrice", priceStr);
		               	 	i.putExtra("beforeDerateFee", orderDetail.getBeforeDerateFee());
		               	  	i.putExtra("payModel", "taxi_price");
		               	  	i.putExtra("orderType",orderDetail.getType());
		    		        i.putExtra("orderId", orderId);
		    		        i.putExtra("driverId", orderDetail.getDriver().getDriverId()+"");
		              	 	startActivityForResult(i , HOME_OPTION.REQUEST_PAY_RESULT);
		              	
		                 }
		          });
		    		callLayout.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	// Cancelled orders and orders paid one day or more before now open the
		                	// feedback dialog instead of a call; otherwise the driver is called
		                	// when a non-empty number exists.
		                	if(orderDetail == null) return;
		                	int statusInt=Integer.parseInt(orderDetail.getStatus());
		                	if(statusInt==CommEnum.OrderStatus.CANCEL.getVauleInt().intValue()){
		                		showDialogPhoneMsg();
		                	}else{
		                		if(orderDetail.getPayTimeStr()!=null){
			                		 // The pay time must match "yyyy-MM-dd HH:mm" for
			                		 // convertStrToDate; getDayFromNow then yields the whole days
			                		 // between now and that time.
			                		 Date payTime=CommMethod.convertStrToDate(orderDetail.getPayTimeStr(), "yyyy-MM-dd HH:mm");
			                		 int day=CommMethod.getDayFromNow(new Date(), payTime);
			                		 System.out.println("===="+"day:"+day);
			                		 if(day>=1){
			                			 showDialogPhoneMsg();
			                			 return;
			                		 }
			                	  }	 
			                	  if(orderDetail!=null && orderDetail.getDriver()!=null ){
			                		  if(!CommMethod.isEmpty(orderDetail.getDriver().getTel())){
			                			  callDriver(orderDetail.getDriver().getTel() , orderDetail); 
			                		  }
			                	  }
		                	}
		                	
		                 }
		          });
		    		// Opens the meter dialog, where the passenger types the fare shown on the
		    		// meter before paying.
		    		meterPayLayout.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                     if(orderDetail != null ) 
		                    	 showDiaLog();
		                 }
		          });  
		    		evaluationAddLayout.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	// Rating is only offered while the passenger has left no comment text;
		                	// request code 40111 makes a successful return reload the order.
		                	if(orderDetail != null &&   CommMethod.isEmpty(orderDetail.getFromPassengerCommentText())){
		                	    Intent intent = new Intent(OrderDetailActivity.this , EvaluationAddActivity.class);
		                	    intent.putExtra("orderId", orderDetail.getOrderId());
                				startActivityForResult(intent, 40111); 
		                	}
		                 }
		          });
		    		// Hands the whole order to the boarding screen; a RESULT_OK under 40111
		    		// triggers a reload.
		    		getOnLayout.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	if(orderDetail != null ) {
		                	     Intent i= new Intent(OrderDetailActivity.this, OrderGetOnActivity.class);
		                	     i.putExtra("taxiOrder", orderDetail);
		                	     i.putExtra("fromOrderDetail",true);
		                	     startActivityForResult(i, 40111);
		                	}
		                 }
		          });
		    		BaiduMap.OnMapStatusChangeListener  onMapStatusChangelistener=new BaiduMap.OnMapStatusChangeListener() {
		    	            public void onMapStatusChangeStart(MapStatus status){
		    	            	// The info window is placed by a pixel offset, so it is hidden
		    	            	// while the map moves and rebuilt when the move ends.
		    	            	mBaiduMap.hideInfoWindow();
		    	            }
  							@Override
		    	            public void onMapStatusChange(MapStatus status){                                              
 		    	            	 Log.d("TAXI_PASSENGER", "onMapStatusChange");

  							}
		                    // Rebuilds the car bubble only if one had been shown before, which
		                    // keeps the pixel lift correct at the new zoom.
		                    public void onMapStatusChangeFinish(MapStatus status){   
		                    	Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");
	                    	    if(carInfoWindow!=null ){
	                    	      drawCarQipao();
	                    	    }
		                    }
		    		};
		    		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
	  }
	
	  public Handler getHandler() {
			return handler;
	  }
	  /**
	   * Cancelling this dialog, for example with back, also finishes the activity, since the
	   * screen has nothing to show without data.
	   */
	  protected void showWaitDialog(String title) {
			dialog = ProgressDialog.show(OrderDetailActivity.this, null, title);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					OrderDetailActivity.this.finish();
				}
		    });
	  }
	  
	  protected void closeWaitDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
	  }
		/**
		 * Runs on the main thread for every message posted by the tasks; codes without a case, and
		 * several cases that only break, do nothing.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 20010:
				break;
			case 4003:
				break;
			// Any failed load or non-success GPS reply ends here with a toast and the dialog
			// closed.
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				closeWaitDialog();
				break;
			// Success of a detail load or a share-charge call; both rebuild the screen from
			// orderDetail.
			case 701:
				if(orderDetail!=null)
					setData(orderDetail);
				closeWaitDialog();
				break;
			case 20300:
				break;
			case 202:
				closeProgressDialog();
				myApp.displayToast("网络错误");
				break;
			case 40101:
				
				break;
			case 40102:
				closeProgressDialog();
				myApp.displayToast("您已经评价过了");
				break;
			// When listtracks holds entries this stops here; otherwise it deliberately falls
			// through to the 40104 case and opens the rating screen.
			case 1380:
				// without tracks this falls through to the evaluation page
				if(listtracks!=null&&listtracks.size()>0){
					break;
				}
			// Opens the rating screen for this order under request code 40111, whose RESULT_OK
			// reloads the order.
			case 40104:
				closeProgressDialog();
				Intent intent = new Intent(OrderDetailActivity.this , EvaluationAddActivity.class);
				intent.putExtra("orderId", orderId);
			    startActivityForResult(intent, 40111);
				break;
			case 40106:
				break;
			case 40108:
				break;
			case 708:
				closeWaitDialog();
				break;
			// 41101 and 41103 close the dialog, mark the caller for refresh and redraw; 41102 and
			// 41104 only report failure.
			case 41101:
				closeWaitDialog();
				isParentRefresh=true;
				if(orderDetail!=null)
				 setData(orderDetail);
				break;
			case 41102:
				closeWaitDialog();
				myApp.displayToast("收藏失败");
				break;
			case 41103:
				closeWaitDialog();
				isParentRefresh=true;
			    if(orderDetail!=null)
				    setData(orderDetail);
				break;
			case 41104:
				closeWaitDialog();
				myApp.displayToast("取消收藏失败");
				break;
			case POINT_OK:
			   drawAirLine();
				break;
				
		     }
           // Returning false lets the Handler also call its own handleMessage, which does nothing
           // for a plain Handler.
           return false;
		}
		/**
		 * Turns each string coordinate in mList into a PlanNode and asks for one driving route
		 * from the first point to the last, passing the whole list as pass-by nodes, with the
		 * distance-first policy.
		 */
		public void drawAirLine(){
			Log.d("XXW", "drawAirLine");
			for(int i =0;i<mList.size();i++){
				String Longi =mList.get(i).getLongi();
				String Lati = mList.get(i).getLati();
				// Double.valueOf throws on a malformed coordinate string, which would stop the
				// whole drawing on the main thread.
				mPlanNodes.add(PlanNode.withLocation(new LatLng(Double.valueOf(Lati).doubleValue(), Double.valueOf(Longi).doubleValue())));
			}
			Log.d("XXW", "mPlanNodes---"+mPlanNodes.size());
			// An empty GPS list sends no search, so nothing is drawn.
			if(mPlanNodes.size()>0){
			 DrivingRoutePlanOption mOption = new DrivingRoutePlanOption();
			 mOption.from(mPlanNodes.get(0));
			 mOption.passBy(mPlanNodes);
		     mOption.to(mPlanNodes.get(mPlanNodes.size()-1));
		     mOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
		     mRoutePlanSearch.drivingSearch(mOption);
		
			}
		}
		/**
		 * Places the car info window above the car: the car position is converted to screen
		 * pixels, lifted by the marker height and converted back to map coordinates.
		 */
		private void drawCarQipao(){
			System.out.println("=====draw()==");	
			if(carLatlng==null||carPopView == null){
				return;
			}
			// Nothing is drawn while carLatlng is null, so the bubble depends on the car position
			// being set first.
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(carLatlng);
		 
			// Screen y grows downward, so subtracting moves up: a car at y=500 with a 48-pixel
			// marker gives an anchor at y=452.
			carPoint.y = carPoint.y-carLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);
			carInfoWindow = new InfoWindow(carPopView , llInfo , null);  
			if(carInfoWindow!=null )
			   mBaiduMap.showInfoWindow(carInfoWindow);
		}
		
		OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				
			}
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				
			}
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
			    // A failed or empty search only shows a toast and leaves the map as it was.
			    if( result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
			    		myApp.displayToast("未找到合适线路!");
			    		return;
			    }
			    if(mBaiduMap!= null){
					// Only the first returned route line is drawn; zoomToSpan then fits the map to
					// it.
					DrivingRouteLine route = result.getRouteLines().get(0);
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
					overlay.setData(route);
					overlay.addToMap();
					overlay.zoomToSpan();
				}
			}
		};
		
		
		/**
		 * Loads the order detail with the passenger's stored credentials and stores the parsed
		 * order in orderDetail before posting the result code.
		 */
		private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
				@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params) {
					HttpClient httpclient = new DefaultHttpClient();
					Passenger passenger= myApp.getCurPassenger();	
					String url= getResources().getString(R.string.api_http_url);
					// The query string is built by plain concatenation, so the values are sent
					// without URL encoding.
					url += "/taxi_passenger/orderDetail.faces?phoneNum="+passenger.getPhoneNum()+"&password="+passenger.getPassword()+"&orderId="+orderId;
					Log.d("TAXI_PASSENGER", "orderDetail request, orderId:" + orderId);
					HttpPost request = Utils.formPost(url);
					Message msg = new Message();
					// Starts as the failure code, so any exception below still posts 703 from the
					// finally block.
					msg.what = 703;
					try {
						 String response = httpclient.execute(request, new BasicResponseHandler());
						 Log.d("TAXI_PASSENGER", "response text------------:" + response);
						 response = response.trim();
						 // Plain-text replies "forbidden" and "error" both map to 4003 and
						 // "login_error" to 20010; handleMessage does nothing for either code, so
						 // the wait dialog stays open.
						 if(response.equals("forbidden"))
							msg.what = 4003;
						 else if(response.equals("login_error")){
							msg.what = 20010;
						 }else if(response.equals("error")){
							 msg.what = 4003;
						 }else{
						 // Any other reply must be a JSON object; a parse error keeps msg.what at
						 // 703.
						 JSONObject jsonObj = new JSONObject(response);
						 orderDetail=new TaxiOrder(jsonObj);
						 msg.what = 701;
						 }
						 
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					} 
					finally{
						// The finally block always posts exactly one message and releases the
						// client's connections, whether or not the request succeeded.
						handler.sendMessage(msg);	
						httpclient.getConnectionManager().shutdown();
					}
					
					return null;
				}
			
		}
		/**
		 * Fetches the recorded driver GPS points for this order, appends them to mList and signals
		 * POINT_OK so the main thread can plan the route.
		 */
		private class GetPointTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				HttpClient httpclient = new DefaultHttpClient();
				myApp.getCurPassenger();	
				String url= getResources().getString(R.string.api_http_url);
				// This request is a GET with only the order id, unlike the detail and share
				// requests.
				url += "/taxi_passenger/taxOrderGPS.faces?orderId="+orderId;
				Log.d("TAXI_PASSENGER", "url:" + url);
				HttpGet request = new HttpGet(url);
				// msg.what stays 0 if the request throws, and handleMessage has no case for 0, so
				// no toast appears.
				Message msg = new Message();
				try {
					 String response = httpclient.execute(request, new BasicResponseHandler());
					 Log.d("TAXI_PASSENGER", "response text------------:" + response);
					 response = response.trim();
					 JSONObject object = new JSONObject(response);
					 // Only code "1" counts as success; any other code posts 703 and shows the
					 // load-failure toast.
					 if(object.getString("code").equals("1")){
						 JSONArray jsonArray= object.getJSONArray("driverGpsList");
						for (int i =0; i<jsonArray.length();i++){
							// Coordinate takes longitude first, then latitude, matching getLongi
							// and getLati in drawAirLine.
							mList.add(new Coordinate(jsonArray
									.getJSONObject(i).getString("Longi"), jsonArray
									.getJSONObject(i).getString("Lati")));
						}
						msg.what = POINT_OK;
						Log.d("XXW", "mlist--size-->"+mList.size());
					 }else{
						 msg.what = 703;
					 }
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				} 
				finally{
					handler.sendMessage(msg);	
					httpclient.getConnectionManager().shutdown();
				}
				
				return null;
			}
		
    }
		
	 @Override
	 protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Returning OK from the no-boarding-reason screen closes this detail screen as well.
		if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}else if (requestCode == 40111) {
			if (resultCode == RESULT_OK) {
				refresh();
			}
		}
		else if( requestCode == HOME_OPTION.REQUEST_PAY_RESULT ){
			// Only a "success" payResult opens rating; a RESULT_OK without the payResult extra
			// throws a NullPointerException here.
			if (resultCode == Activity.RESULT_OK&&data.getStringExtra("payResult").equals("success")) {
				Intent intent = new Intent(OrderDetailActivity.this , EvaluationAddActivity.class);
				intent.putExtra("orderId", orderDetail.getOrderId());
				startActivityForResult(intent, 40111); 
		     }
		}
		else if(requestCode==HOME_OPTION.REQUEST_SHARE_RESULT){
			 if(orderDetail.getShareTimeStr()==null){
				   new shareReturnChargeTask().execute();
			 }
    	}
	}
	 
	 
	 /**
	  * Requires a loaded orderDetail for the driver id; without an order id only a toast is shown.
	  */
	 private void getEvaluation(){
			if(!myApp.isNetworkAvailable()){
				 myApp.displayToast(getResources().getString(R.string.no_network));
			 }else{
				  if(CommMethod.isEmpty(orderId)){
					  myApp.displayToast("缺少订单id");
					  return;
				  }
				  if(thread!=null&& thread.isAlive()){
					  thread.interrupt();
				  }
				 showProgressDialog();
			 	 // GetEvaluationTask runs on a plain thread and receives this activity and the
			 	 // order and driver ids.
			 	 thread=new Thread(new GetEvaluationTask(this , orderId ,orderDetail.getDriversID(),"StatusFinishOrder" ));
			 	 thread.start();
			 }	
		}
		
		/**
		 * Unlike showWaitDialog, cancelling this dialog only closes it and leaves the activity
		 * open.
		 */
		protected void showProgressDialog() {
			dialog = ProgressDialog.show(this, null,"正在发送，请稍后…");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
		    });
		}
		
		protected void closeProgressDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
		/**
		 * Starts StoreDriversTask on a fresh thread after showing the progress dialog; an existing
		 * live worker is interrupted first.
		 */
		public void storeDrivers(String driverId){
			if(!myApp.isNetworkAvailable()){
				 myApp.displayToast(getResources().getString(R.string.no_network));
			 }else{
				  showProgressDialog();
				  if(thread!=null && thread.isAlive()){
					  thread.interrupt();
				  }
				  thread =new Thread(new StoreDriversTask(OrderDetailActivity.this , driverId, "StatusFinishOrder"));
				  thread.start();
			 }
		}
		
		/**
		 * Mirrors storeDrivers but starts AbolirDriverStoreTask for the same driver id.
		 */
		public void abolirDriverStore(String driverId){
			if(!myApp.isNetworkAvailable()){
				 myApp.displayToast(getResources().getString(R.string.no_network));
			 }else{
				  showProgressDialog();
				  if(thread!=null && thread.isAlive()){
					  thread.interrupt();
				  }
				  thread =new Thread(new AbolirDriverStoreTask(OrderDetailActivity.this , driverId, "StatusFinishOrder"));
				  thread.start();
			 }
		}
	 
	/**
	 * Asks for confirmation before calling; the order argument is not used here.
	 */
	public void callDriver(final String phoneNum , TaxiOrder order){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setMessage("呼叫"+phoneNum+"？");
        builder.setTitle("提示");
        final String tempTel=phoneNum;
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
            public void onClick( DialogInterface dialog ,int  which ) { 
                dialog.dismiss(); 
                // ACTION_CALL places the call directly without the dialer screen, which needs the
                // CALL_PHONE permission.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+tempTel));  
                startActivity(intent); 
            } 
        }); 
        builder.setNegativeButton( "取消" , new DialogInterface.OnClickListener() { 
            public void onClick( DialogInterface    dialog ,int  which ) { 
                dialog.dismiss(); 
               } 
        }); 
        builder.create().show(); 
	}
	
	/**
	 * Plans the driving-service route from the order's start and end coordinates through its
	 * recorded pass-by points; the result arrives in routePlanResultlistener.
	 */
	private void requestDrivingServiceRoutePlan(){
		Log.d("TAXI_PASSENGER" , "requestDrivingServiceRoutePlan");
		double startLati = orderDetail.getDrivingStartLatitude();
		double startLongti = orderDetail.getDrivingStartLongitude();
		Log.d("TAXI_PASSENGER", "startLati=="+startLati);
		Log.d("TAXI_PASSENGER" ,"startLongti=="+startLongti);
		PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));
		double endLati = orderDetail.getDrivingEndLatitude();
		double endLongti = orderDetail.getDrivingEndLongitude();
		PlanNode enNode = PlanNode.withLocation(new LatLng(endLati, endLongti));
		// Reads the field into a local so the null check and the search use the same instance;
		// onDestroy destroys the field's search object.
		RoutePlanSearch mRoutePlanSearch = this.mRoutePlanSearch;
		try{
			if(mRoutePlanSearch != null ){
				DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
				List<PlanNode>  planNodeList = new LinkedList<PlanNode>();
				// Without pass-by points the search still runs with an empty pass-by list, giving
				// a direct start-to-end route.
				if(orderDetail.getDrivingServicePassByGps() != null){
					for(DriverGps gps : orderDetail.getDrivingServicePassByGps()){
						double passLati = gps.getLati();
						double passLongti = gps.getLongi();
						PlanNode passNode = PlanNode.withLocation( new LatLng(passLati ,passLongti));
						planNodeList.add(passNode);
					}
				}
				Log.d("TAXI_PASSENGER" ,"planNodeList.size=="+planNodeList.size());
				drivingRoutePlanOption.from(stNode);
				drivingRoutePlanOption.passBy(planNodeList);
				drivingRoutePlanOption.to(enNode);
				drivingRoutePlanOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
				mRoutePlanSearch.drivingSearch(drivingRoutePlanOption);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Sends the text through the system chooser with the share request code, so returning from it
	 * triggers the share-reward check in onActivityResult.
	 */
	public void share(String content) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/*");
	    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
	    intent.putExtra(Intent.EXTRA_TEXT, content);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivityForResult(Intent.createChooser(intent, getTitle()) , HOME_OPTION.REQUEST_SHARE_RESULT);
	} 
	    
	/**
	 * Only "receive_car_price" is acted on; the cancel action registered below reaches this
	 * receiver but matches no branch.
	 */
	private void initReceiver(){
			receiver = new BroadcastReceiver(){
				  @Override
				  public void onReceive(Context context, Intent intent) {
					   if(intent.getAction().equals("receive_car_price")){
						       String result = intent.getStringExtra("response_for_new_order");
						       // A price broadcast without an order body just reloads this order.
						       if(result==null){	// ThreadManager sends no order: reload this one
						    	   refresh();
						    	   return;
						       }
					         try {
						    		 TaxiOrder order = new TaxiOrder(new JSONObject(result));
						    		 // Pay type "C" means the driver already collected cash here,
						    		 // so only a notice is shown and closing it reloads the order.
						    		 if(order.getPayType()!=null && order.getPayType().equals("C"))
						    			 showDialogOrderInfo("司机已现金收款。", order.getOrderId());
						    		 else{
						    			 // Any other pay type reloads the screen and opens the
						    			 // wallet payment page with the pushed order's price and
						    			 // ids.
						    			 refresh();
						    			 Intent i = new Intent(OrderDetailActivity.this,WallectPayWayActivity.class);
							             double realPayPrice = order.getPayPrice();
							             i.putExtra("payPrice", realPayPrice + "");
							             i.putExtra("payModel", "taxi_price");
							             i.putExtra("beforeDerateFee",order.getBeforeDerateFee());
							             i.putExtra("orderId", order.getOrderId());
							             i.putExtra("orderType",order.getType());
							             startActivityForResult(i , HOME_OPTION.REQUEST_PAY_RESULT);
						    		 }	
						    			
							 } catch (JSONException e) {
								e.printStackTrace();
							 }
					   }
				  }
			};
	}
		
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts only arrive while this
	 * activity exists.
	 */
	private void registerReceiver(){
			IntentFilter filter = new IntentFilter();
			filter.addAction("receive_driver_cancel_order");
			filter.addAction("receive_car_price");
			registerReceiver(receiver, filter);
	}
	    
	/**
	 * Releases the receiver, the route search and the map view before the base class cleanup.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		mRoutePlanSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
		
	/**
	 * Shows a one-button message dialog; closing it reloads the order so the screen shows the new
	 * payment state.
	 */
	private void showDialogOrderInfo(String msg , final String orderId){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);
		TextView messageText = (TextView)window.findViewById(R.id.messageTv);
		messageText.setText(msg);
		Button closeBtn = (Button)window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {	
				    dlg.dismiss();
					refresh();		
			  }
		});
	}
	
   /**
    * Masks a string: type 0 swaps the first character for "X" ("Zhang" becomes "Xhang"), any other
    * type swaps the first ASCII letter for "**" ("AB123" becomes "**B123"); an empty string is
    * returned unchanged.
    */
   private String mosaicInf( String str ,int type){
	   String temp;
	   if(str.length()<1)
		   return str;
	   else{
		   if(type == 0){
			    temp = str.substring(1 ,str.length()); 
			    str = "X"+temp;
		   }else{
			    temp = str.replaceFirst("[a-zA-Z]", "**");
			    str = temp;					
		   }
	   }
	   return str;
	   
   }  
   
   /**
    * Builds the meter-fare dialog; on API 14 and above it uses the dark device theme.
    */
   @SuppressLint("NewApi")
	private void showDiaLog(){
	     	if(Build.VERSION.SDK_INT >= 14){
	     		dialogs = new AlertDialog.Builder(this , AlertDialog.THEME_DEVICE_DEFAULT_DARK).create(); 
	     	}else{
	     		dialogs = new AlertDialog.Builder(this).create(); 
 	     	}
	     	
	       LayoutInflater inflater = getLayoutInflater();
	       View layout = inflater.inflate(R.layout.dialog_meter_pay_layout, null);
	       TextView nameTitle = (TextView)layout.findViewById(R.id.tv_question);
	       nameTitle.setText("打表计费");
		   final EditText editNameText=(EditText)layout.findViewById(R.id.edit_name_text);
		   editNameText.setHint("输入打表计费");
		   Button btnDialogCancel=(Button)layout.findViewById(R.id.btn_cancel);
		   btnDialogCancel.setTextColor(Color.rgb(102, 102, 102));
		   btnDialogCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogs.dismiss();
				}
		   });
 	      Button btnDialogEnter=(Button)layout.findViewById(R.id.btn_enter);
 	      btnDialogEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty entry only shows a toast and
				// the user must reopen it.
				dialogs.dismiss();
				String priceStr = editNameText.getText().toString();
				if( TextUtils.isEmpty(priceStr)){
					myApp.displayToast("请输入打表金额！");
				}else{
				    Intent i = new Intent(OrderDetailActivity.this,WallectPayWayActivity.class);
				    // The typed meter fare is passed as text without checking that it is a number.
				    i.putExtra("payPrice", priceStr);
			        i.putExtra("payModel", "taxi_price");
			        i.putExtra("beforeDerateFee", orderDetail.getBeforeDerateFee());
			        i.putExtra("orderType", orderDetail.getType());
			        i.putExtra("orderId", orderId);
			      	startActivityForResult(i , HOME_OPTION.REQUEST_PAY_RESULT);
				}
				
			}
		});
		       
 	      dialogs.setView(layout);
		  dialogs.show();
		  // The window width is set after show(), at 80% of screen width, for example 864 pixels
		  // on a 1080-pixel screen.
		  dialogs.getWindow().setLayout((int)(mDisplayMetrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);  
  } 
  
  /**
   * Shows the feedback prompt used for cancelled or long-paid orders; confirming opens the
   * feedback screen with this order id.
   */
  private void showDialogPhoneMsg() {
		 final AlertDialog dlg = new AlertDialog.Builder(this).create();
		 dlg.show();
		 Window window = dlg.getWindow();
	     window.setContentView(R.layout.dialog_title_msg);
		 final LinearLayout cancelLayout = (LinearLayout)window.findViewById(R.id.cancelLayout);
		 final LinearLayout submitLayout = (LinearLayout)window.findViewById(R.id.submitLayout);
		 cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	 
		 submitLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent i = new Intent(OrderDetailActivity.this,feedBackActivity.class);
	                i.putExtra(feedBackActivity.ID, orderId);
	                startActivity(i);  
				}
			});
	}
  
  /**
   * Reports a completed share for the reward; any reply other than the three error words counts as
   * success.
   */
  private class shareReturnChargeTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
	    @Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger= myApp.getCurPassenger();	
			String url= getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/shareCharge.faces?phoneNum="+passenger.getPhoneNum()+"&password="+passenger.getPassword()+"&orderId="+orderId;
			Log.d("TAXI_PASSENGER", "shareCharge request, orderId:" + orderId);
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				 String response = httpclient.execute(request, new BasicResponseHandler());
				 Log.d("TAXI_PASSENGER", "response text------------:" + response);
				 response = response.trim();
				 if(response.equals("forbidden"))
					msg.what = 4003;
				 else if(response.equals("login_error")){
					msg.what = 20010;
				 }else if(response.equals("error")){
					 msg.what = 4003;
				 }else{
					 // Stamps the share time locally with the current date, which makes the null
					 // check in onActivityResult skip later claims; message 701 then redraws the
					 // screen.
					 orderDetail.setShareTimeStr(new Date().toString());
					 msg.what = 701;
				 }
				 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			} 
			finally{
				handler.sendMessage(msg);	
				httpclient.getConnectionManager().shutdown();
			}
			
			return null;
		}
	   }
	  
}
