/*
 * Shows the passenger's wait for a driver who has accepted an order, using the TaxiOrder passed in
 * the starting intent. onCreate reads the order, then findViews fills in the masked driver details
 * and star rating, centres the map on the driver, marks the passenger's position and asks for a
 * driving route whose result is drawn by drawCar as a car marker with a distance and time popup. A
 * timer starts a DriverLocationTask thread every five seconds, and a confirmed boarding runs
 * GetOnOrderTask on its own thread; messages sent to getHandler() arrive in handleMessage. A
 * broadcast receiver reacts to driver cancellation and fare messages. The receiver and timer are
 * set up in onCreate and released in onDestroy.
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
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.DriverLocationTask;
import com.evdevik.android.taxi.passenger.task.GetOnOrderTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets onCreate build the handler with this, so every message sent
 * to it lands in handleMessage. Constant supplies the HOME_OPTION request codes.
 */
public class OrderOnCarActivity extends Activity implements Constant, Handler.Callback {

	private MyApp myApp;
	private TextView tvTitle;
	private TextView carCodeTv;
	private TextView driverNameTv;
	private LinearLayout getOnLayout;
	private LinearLayout backLayout;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	

    private RoutePlanSearch mRoutePlanSearch; // 路径规划搜索接口
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Read from the "taxiOrder" extra in onCreate before findViews, which dereferences it without
	 * a null check.
	 */
	private TaxiOrder taxiOrder;
	
	/**
	 * Only driving results are used, because searchDistance only issues driving searches.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null or failed result returns early, so any car marker and popup already on the
			// map stay as they were.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			if (mBaiduMap != null) {
				// The first route line is used. Under the distance-first policy set in
				// searchDistance, its distance and duration feed the popup.
				DrivingRouteLine route = result.getRouteLines().get(0);
				System.out.println(" title :" + route.getTitle() + " distance:" + route.getDistance() + " Duration" + route.getDuration());

				// The marker is placed at the driver field's coordinates, not at any point taken
				// from the route.
				drawCar(route.getDistance(), route.getDuration());

			}

		}

	};

	/**
	 * Holds the latest GetOnOrderTask thread so submitGetOn can interrupt it if it is still alive.
	 */
	Thread thread;
	private Handler handler;
	private Driver driver;
	Timer timer = new Timer();
	/**
	 * Checked on the UI thread by the timer task before it starts each location thread.
	 */
	boolean isRunning = false;

	private View carPopView = null;
	private Marker driverMarker;
	private InfoWindow carInfoWindow;
	/**
	 * Starts at 30 and is replaced in findViews by the car_position drawable's intrinsic height.
	 * drawCar lifts the popup by this many screen pixels.
	 */
	private int carLocationHeight = 30;

	private boolean fromOrderDetail = false;

	private String orderId;
	/**
	 * Stays null when the order has no driver, and is passed as is to every DriverLocationTask.
	 */
	private String driverId;

	/**
	 * Only stores the driver. Nothing is redrawn until searchDistance's route result arrives.
	 */
	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	/**
	 * Exposes the handler so the background tasks built with this activity can post results back
	 * to handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_on_car);
		myApp = (MyApp) this.getApplication();
		handler = new Handler(this);
		taxiOrder = (TaxiOrder) getIntent().getSerializableExtra("taxiOrder");
		findViews();
		setListeners();
		playDingDong();
		
	}
	/**
	 * Besides looking up views, this sets up the map, shows the driver, starts the timer and
	 * registers the receiver, so it must run once, after taxiOrder is set.
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("等待接驾");
		carCodeTv = (TextView) findViewById(R.id.carCodeTv);
		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		getOnLayout = (LinearLayout) findViewById(R.id.getOnLayout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);

		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("取消");
		// Inflated once and reused by every drawCar call, which rewrites its distance and time
		// fields.
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		// Never added to a layout. It exists only to measure the intrinsic height of the
		// car_position drawable.
		ImageView carPositionImageView = new ImageView(this);
		carPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		carPositionImageView.setImageResource(R.drawable.car_position);
		carLocationHeight = carPositionImageView.getDrawable().getIntrinsicHeight();

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		// Hides the map view's direct children that are zoom controls, RelativeLayouts or
		// ImageViews, leaving the bare map.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		fromOrderDetail = getIntent().getBooleanExtra("fromOrderDetail", false);
		
		// The back button shows only for orders with a use time or when opened from order details.
		// Otherwise it is hidden, and onKeyDown also blocks the hardware back key.
		if (taxiOrder.getUseTime() == null && !fromOrderDetail) {
			backLayout.setVisibility(View.GONE);
		} else {
			backLayout.setVisibility(View.VISIBLE);
		}
		
		orderId = taxiOrder.getOrderId();
		driver = taxiOrder.getDriver();
		if (driver != null) {
			driverId = driver.getDriverId()+"";
			// The search is asynchronous; its result reaches routePlanResultlistener, which calls
			// drawCar.
			searchDistance(driver);
			// Car codes are masked with type 1 and names with type 0; see mosaicInf.
			carCodeTv.setText(mosaicInf(driver.getCarCode(), 1) + "  " + driver.getSucOrderCount() + "单");
			driverNameTv.setText(mosaicInf(driver.getDriverName(), 0) + " " + driver.getCarTypeName());
			
			int score = driver.getScore();
			// Scores 0 to 5 show that many stars from the left. Any other value leaves the
			// layout's visibility untouched.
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
			}

			LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi());
			// Zoom level 16 centred on the driver's reported position.
			MapStatus mMapStatus = new MapStatus.Builder().target(driverLatLng).zoom(16).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

		}

		LatLng curLatLng = new LatLng(myApp.getCurLocation().getLatitude(), myApp.getCurLocation().getLongitude());
		BitmapDescriptor bdMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.pick_me_up_here);
		// Draws the passenger's pick-up marker, which is never removed, unlike the driver marker.
		OverlayOptions ooA = new MarkerOptions().position(curLatLng).icon(bdMyLocation).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooA);

		// TimerTask
		timer.schedule(task, 5000, 5000);
		
		isRunning = true;
		// The receiver has to exist before registerReceiver passes it to the system.
		initReceiver();
		registerReceiver();
	}

	/**
	 * Stores the driver and starts a distance-first driving search from the passenger's current
	 * location to the driver. No search runs when the current location is unknown.
	 */
	public void searchDistance(Driver driver) {
		this.driver = driver;
		BDLocation bdLocation = myApp.getCurLocation();
		if (bdLocation != null) {

			double startLati = bdLocation.getLatitude();
			double startLongti = bdLocation.getLongitude();
			PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));

			LatLng endLocation = new LatLng(driver.getLati(), driver.getLongi());
			PlanNode enNode = PlanNode.withLocation(endLocation);

			if (mRoutePlanSearch != null) {
				try {
					mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	

	public void setListView(List<SuggestionResult.SuggestionInfo> list) {

	}

	/**
	 * Replaces the previous popup and marker with new ones at the driver's position. Distance
	 * arrives in metres, e.g. 2350 becomes 2.35 and is formatted with one decimal place.
	 */
	public void drawCar(int distanceInt, int duration) {
		System.out.println("---------绘制车辆位置-----");
		if (carInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
		}
		if (driverMarker != null) {
			driverMarker.remove();
		}

		LatLng driverLatLng = new LatLng(driver.getLati(), driver.getLongi());
		BitmapDescriptor carLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
		OverlayOptions ooAcar = new MarkerOptions().position(driverLatLng).icon(carLocation).zIndex(9).draggable(false);
		driverMarker = (Marker) mBaiduMap.addOverlay(ooAcar);

		TextView distanct = (TextView) carPopView.findViewById(R.id.distanct);
		distanct.setText(CommMethod.convertMoneyString(distanceInt / 1000.0, "####0.0"));

		TextView useTime = (TextView) carPopView.findViewById(R.id.useTime);
		// Durations are in seconds: 45 shows "45秒", while 150 uses integer division to 2 and shows
		// "2分钟".
		if (duration < 60) {
			useTime.setText(duration + "秒");
		} else {
			int second = duration / 60;
			useTime.setText(second + "分钟");
		}

		// Without a projection the map cannot convert coordinates, so the marker is still drawn
		// but no popup is shown.
		if (mBaiduMap.getProjection() != null) {
			Point carPoint = mBaiduMap.getProjection().toScreenLocation(driverLatLng);
			// Screen y grows downward, so subtracting the icon height moves the popup anchor to
			// sit above the car icon.
			carPoint.y -= carLocationHeight;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(carPoint);

			carInfoWindow = new InfoWindow(carPopView, llInfo, null);
			if (carInfoWindow != null) {
				mBaiduMap.showInfoWindow(carInfoWindow);
			}
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the reason screen for not boarding. onActivityResult finishes this activity when
		// that screen returns RESULT_OK.
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderOnCarActivity.this, NoGetOnReasonActivity.class);
				i.putExtra("orderId", taxiOrder.getOrderId());
				startActivityForResult(i, HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT);
			}
		});
		
		getOnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comfireGetOn();
			}
		});
		findViewById(R.id.callDriverImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the current driver field, which setDriver or searchDistance may have
				// replaced since onCreate.
				callDriver(driver.getTel());
			}
		});
		
	}

	/**
	 * Asks for confirmation, then dials directly through ACTION_CALL with a tel: URI.
	 */
	public void callDriver(String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + tel + "？");
		builder.setTitle("提示");
		// A final copy is kept because the anonymous listener can only capture final locals.
		final String tempTel = tel;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
				startActivity(intent);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Builds a confirmation dialog whose layout is installed on its window after show(). Only the
	 * submit button goes on to submitGetOn.
	 */
	private void comfireGetOn() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("确定上车吗？");

		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);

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

	/**
	 * Shows the progress dialog, interrupts any still-running boarding thread, and starts a new
	 * GetOnOrderTask. handleMessage closes the dialog when a message arrives.
	 */
	public void submitGetOn() {
		showProgressDialog();
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		thread = new Thread(new GetOnOrderTask(this, taxiOrder));
		thread.start();
	}

	@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key with a toast, so while waiting only the on-screen controls can leave
    // this screen.
    if(keyCode== KeyEvent.KEYCODE_BACK&& event.getAction()== KeyEvent.ACTION_DOWN){
    	// 0 is Toast.LENGTH_SHORT.
    	Toast.makeText(getApplicationContext(), "请稍后，订单进行中。", 0).show();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}
	
	/**
	 * Shared by showProgressDialog and closeProgressDialog. Cancelling by the user does not clear
	 * it, so a later close dismisses it again.
	 */
	ProgressDialog dialog = null;
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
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
	 * TimerTask.run executes on the timer's thread. It hops to the UI thread to read isRunning,
	 * then starts a fresh thread for each location request.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isRunning) {
						new Thread(new DriverLocationTask(OrderOnCarActivity.this,driverId)).start();
					}
				}
			});

		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 4001:
			// When opened from order details the caller gets RESULT_OK. Otherwise a new order
			// detail screen is opened for this order.
			if (fromOrderDetail) {
				setResult(RESULT_OK);
			} else {
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
			finish();
			break;
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		unregisterReceiver(receiver);
		super.onDestroy();
		mRoutePlanSearch.destroy();
	}

	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d("TAXI_PASSENGER", "onActivityResult");
			if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
				if (resultCode == RESULT_OK){
					finish();
				}
			} else if (requestCode == 3) {
				if (resultCode == RESULT_OK) {
					finish();
				}
			}else if (requestCode == 18) {
				if (resultCode == RESULT_OK){
					finish();
				}
			}
		}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	private BroadcastReceiver receiver;
	private TextView rightTv;

	/**
	 * Both actions carry the order as JSON in the "response_for_new_order" extra, parsed into a
	 * TaxiOrder. JSON errors are only printed.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("receive_driver_cancel_order")) {
					String result = intent.getStringExtra("response_for_new_order");
					JSONObject jo;
					try {
						System.out.println("司机接单情况result====:" + result);
						jo = new JSONObject(result);
						TaxiOrder order = new TaxiOrder(jo);
						// Cancellations for other orders are ignored. A matching one clears the
						// app's current order and opens DriverCancelOrderActivity.
						if (taxiOrder.getOrderId().equals(order.getOrderId())) {
							myApp.setCurTaxiOrder(null);
							Intent i = new Intent(OrderOnCarActivity.this, DriverCancelOrderActivity.class);
							startActivityForResult(i, 18);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (action.equals("receive_car_price")) {
					String result = intent.getStringExtra("response_for_new_order");
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						TaxiOrder order = new TaxiOrder(jo);
						// The null check comes first because payType may be absent. "C" gets a
						// cash-received notice, and anything else opens the wallet payment screen.
						if (order.getPayType() != null && order.getPayType().equals("C")) {
							showDialogOrderInfo("司机已现金收款。",order.getOrderId());
						} else {
							Intent i = new Intent(OrderOnCarActivity.this, WallectPayWayActivity.class);
							double realPayPrice = order.getPayPrice();
							// The price travels as a string, e.g. 23.5 becomes "23.5".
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
		registerReceiver(receiver, filter);
	}

	/**
	 * Closing the message opens the order detail screen for the given id. This activity itself is
	 * not finished here.
	 */
	private void showDialogOrderInfo(String msg, final String orderId) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_msg);
		TextView messageText = (TextView) window.findViewById(R.id.messageTv);
		messageText.setText(msg);
		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(OrderOnCarActivity.this, OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Type 0 replaces the first character with X, e.g. "Zhang" becomes "Xhang". Other types
	 * replace the first ASCII letter with "**", e.g. "A12345" becomes "**12345". A code without
	 * letters and an empty string come back unchanged.
	 */
	private String mosaicInf(String str, int type) {
		String temp;
		if (str.length() >= 1) {
			if (type == 0) {
				temp = str.substring(1, str.length());
				str = "X" + temp;
			} else {
				temp = str.replaceFirst("[a-zA-Z]", "**");
				str = temp;
			}

		}
		return str;

	}
	
	/**
	 * Plays the driver_accept sound on a background thread. The player releases itself when
	 * playback completes or fails.
	 */
	private void playDingDong() {

		new Thread() {
			public void run() {
				// 生成一个MediaPlayer对象并播放一个资源中的音频
				MediaPlayer player = MediaPlayer.create(OrderOnCarActivity.this, R.raw.driver_accept);
				player.start();
				// 为MediaPlayer对象设置OnCompletionListener监听器
				// 该监听器会负责监听“音频播放完成事件”
				// 并在监听器中添加对MediaPlayer的清理工作
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				// 为MediaPlayer设置错误事件监听器
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						return false;
					}
				});
			}
		}.start();

	}

}
