/*
 * Confirms a taxi order before it is sent: it shows the start and end places, a driving route with
 * distance and time on a Baidu map, the car type choices and the estimated price, and then submits
 * the order. All screens share one current TaxiOrder held by MyApp. The place pickers change that
 * order and return a result code, which onActivityResult reads back; searchDistance then turns it
 * into the route endpoints stNode and enNode and starts a driving search. The route listener
 * stores distance and useMinute and starts a price request on the shared worker thread. Background
 * work reports back through handler as numbered messages handled in handleMessage, and showPrice
 * redraws the price from the loaded car types and the price fields. Car types come from
 * GetCarTypeTask, and submitting starts NewOrderTask behind a progress dialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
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
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.CarType;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.CountPriceTask;
import com.evdevik.android.taxi.passenger.task.NewOrderTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.CommEnum;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单情况,确认提交交到服务器
 */
@SuppressWarnings("deprecation")
public class OrderComfirmActivity extends BaseActivity implements Constant,
		Handler.Callback {
	/**
	 * Sent once at the end of onCreate to move the map to the current location.
	 */
	private final int WHAT_NEW_LOCATION = 107;
	/**
	 * Posted by GetCarTypeTask after a non-error response has been parsed.
	 */
	private final int LOAD_CAR_TYPE = 108;

	/**
	 * Route length in kilometres, taken from the route result's metres divided by 1000. It stays 0
	 * until a route is found, and selectCarType uses a value above 0 to decide between asking for
	 * a new price and redrawing the current one.
	 */
	private double distance;
	/**
	 * Overwritten by showPrice with the name of the matched car type.
	 */
	private String carTypeName = "舒适型";
	/**
	 * countPrice, couponPrice and beforeDerateFee are decimal strings that showPrice parses with
	 * Double.parseDouble; a null field counts as 0.
	 */
	private String countPrice;
	private String couponPrice;
	private String beforeDerateFee;

	private LinearLayout backLayout;
	private TextView tvTitle;

	private LinearLayout reserveTimeLayout;// 预订时间
	private TextView reserveTimeText;

	private TextView showDistance;
	private TextView showPrice;
	private TextView couponTv;
	private TextView priceDetail;
	private TextView description;
	private TextView carNumberTV;
	private TextView driverPhoneTv;
	private TextView driverNameTv;
	private TextView haohua;
	private LinearLayout carTypelv;
	private TextView shushi;
	private TextView shangwu;
	private LinearLayout shushiLayout;
	private ImageView shushiSelect;
	private LinearLayout shangwuLayout;
	private ImageView shangwuSelect;
	private LinearLayout haohuaLayout;
	private ImageView haohuaSelect;
	private LinearLayout carNumberLayout;

	private Button hcBtn;
	private LinearLayout reserveEndPlaceLayout;// 预订目的地
	private LinearLayout reserveStartPlaceLayout;// 预订开始地址
	private TextView reserveStartText;
	private TextView reserveEndText;
	private LinearLayout reserveSubmitLayout;// 提交预订
	/**
	 * Reservation time in "yyyy-MM-dd HH:mm" form, set only from the time picker result. In
	 * reserve mode, pricing and submitting stop with a toast while it is empty.
	 */
	private String reserveTimeStr;

	private LinearLayout tabLayout;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private RoutePlanSearch mRoutePlanSearch;
	private DrivingRouteOverlay routeOverlay;

	private Handler handler;
	private MyApp myApp;
	private CircularImage infoCarIcon;
	private TextView reserveDriverSign;

	/**
	 * Shared image loader used by loadImage for the driver photo.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * Read from the "isShowCarType" extra. When it is false in car-number mode, the driver's own
	 * car type sets carTypeId.
	 */
	private Boolean isShowCarType = false;
	private String peopleCount = "1";
	private String tip;
	View view;
	int height;
	int width;
	/**
	 * The one worker thread shared by countPriceFromUrl and submitOrder. Each of them interrupts a
	 * still-running thread before starting a new one.
	 */
	Thread thread;
	Driver driver;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	//界面跳转的代码
	public static  int START_HISTORY = 10;//表示从开始行‘程历史界面跳转过来’
	public static  int   END_HISTORY = 11;//表示从结束行程历史界面跳转
	public static  int OTHER= 12;//表示从开始或者结束界面跳转（公司|家|其他）
	/**
	 * Extra key that searchDistance reads from currentIntent; the value "current" selects the
	 * current-location start node.
	 */
	public static final String TYPE = "type";
	public static  int   CURRENT = 13;//表示从当前位置跳转过来


	/**
	 * Map animation length in milliseconds, used with the default zoom when the map is centered on
	 * the current location.
	 */
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	/**
	 * Route duration in whole minutes (seconds / 60 with integer division), passed to every
	 * CountPriceTask.
	 */
	private int useMinute = 0;

	/**
	 * Kept as a string, then parsed with Integer.parseInt in showPrice and compared with
	 * CarType.getId. "1", "2" and "3" match the three car type rows.
	 */
	private String carTypeId = "1";// 默认是舒适型

	/**
	 * Written to the order as its type on submit.
	 */
	private String carType = "b";
	/**
	 * Read from the "reserve" extra in findViews. It shows the tab and time row, changes the
	 * title, and makes a reservation time required.
	 */
	private boolean reserve = false;
	public boolean startdefualte ;//判读起点起点之前是否 点击了从 历史行程界面 的item,true表示没点默认是从当前地址来的
	public boolean enddefualte;//判读终点之前是否 点击了从 历史行程界面 的item ，如果是就取走以前的开始ode
	/**
	 * Driving route endpoints. searchDistance searches only when both are non-null, and each new
	 * pick replaces just one of them.
	 */
	public  PlanNode stNode;
	public PlanNode enNode;
	public Intent HistoryIntent;//来自与“历史行程界面的intent”，传过来的是什么地址，用于onActivityResult方法中判读应该取哪一个值Odde
	public  Intent currentIntent;//来自与当前界面，点击地图

	public Intent OtherIntent;//来自与 "公司|家|其他" 界面
	public boolean isOther;//false 表示结束地址。true 表示开始地址

	/**
	 * Set in onCreate, so it exists before any touch reaches onTouchEvent.
	 */
	InputMethodManager manager;
	/**
	 * Hides the soft keyboard when a touch goes down on an area no child view handled, then passes
	 * the event on to the default handling unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			//收回键盘
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}


	/**
	 * Public accessors let code holding this activity fill in the price fields; showPrice reads
	 * them the next time it runs.
	 */
	public String getBeforeDerateFee() {
		return beforeDerateFee;
	}

	public void setBeforeDerateFee(String beforeDerateFee) {
		this.beforeDerateFee = beforeDerateFee;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public void setDistance(double distance) {
		CommMethod.convertMoneyString(distance, null);
		this.distance = distance;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}

	/**
	 * Exposes the Handler built in onCreate on the main thread, so messages posted from background
	 * work run in handleMessage on the UI thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Order of steps: map and route search first, then views, listeners, the car type download and
	 * the driver panel, and finally the location message. findViews reads MyApp's current order,
	 * so one must already exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comfirm);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		Intent i = getIntent();
		Bundle bd = i.getExtras();

		carTypelv = (LinearLayout) findViewById(R.id.carTypelv);
		// The car type row is made visible whenever the intent has any extras, whatever value the
		// isShowCarType extra holds.
		if (bd != null) {
			Log.d("XXW","type--->"+ bd.getBoolean("isShowCarType"));
			isShowCarType = bd.getBoolean("isShowCarType");
			carTypelv.setVisibility(View.VISIBLE);
		}
		// 初始化地图
		mMapView = ((MapView) findViewById(R.id.bmapsView));
		mBaiduMap = mMapView.getMap();
		// The route listener is attached before findViews because findViews ends in
		// searchDistance, which can already start a driving search.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(this.routePlanResultlistener);

		findViews();
		setListeners();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		myApp.getCarTypeList();
		// The task replaces MyApp's car type list and posts LOAD_CAR_TYPE or 4003 when it
		// finishes.
		GetCarTypeTask getCatRypeTask = new GetCarTypeTask();
		getCatRypeTask.execute();

		// In car-number mode the driver panel takes the place of the car type list. This flag is
		// read from MyApp, and onResume clears it.
		if (!myApp.getIsShowCarNumber()) {
			System.out.println("carNumberLayout");
			carNumberLayout.setVisibility(View.GONE);
		} else {
			carTypelv.setVisibility(View.GONE);
			System.out.println("carNumberTVgetIsShowCarNumber");
			carNumberLayout.setVisibility(View.VISIBLE);
			carNumberTV = (TextView) findViewById(R.id.carNumberTV);
			driverPhoneTv = (TextView) findViewById(R.id.driverPhoneTv);
			driverNameTv = (TextView) findViewById(R.id.driverNameTv);

			star1 = (ImageView) findViewById(R.id.star1);
			star2 = (ImageView) findViewById(R.id.star2);
			star3 = (ImageView) findViewById(R.id.star3);
			star4 = (ImageView) findViewById(R.id.star4);
			star5 = (ImageView) findViewById(R.id.star5);
			// The current order must have a driver in this branch, because its fields are read
			// right away.
			driver = myApp.getCurTaxiOrder().getDriver();
			String carNumber = driver.getCarCode();

			driverNameTv.setText(driver.getDriverNameFirst() + "  "
					+ driver.getSucOrderCount() + "单");

			// Type 1 masks the first Latin letter of the plate; the brand name follows only when
			// it is present.
			carNumberTV.setText(mosaicInf(carNumber, 1) + " "
					+ (driver.getBrandName() != null ? driver.getBrandName() : ""));
			driverPhoneTv.setText(driver.getTel());


			// Without a car type choice the driver's car type sets the price. showPrice draws with
			// whatever countPrice holds at this moment.
			if (!isShowCarType) {
				carTypeId = "" + driver.getCarTypeId();
				showPrice(driver.getCarTypeId());
			}


			// A score from 1 to 5 shows that many stars. Any other score leaves the stars as the
			// layout defines them.
			switch (driver.getScore()) {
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

		// Queued instead of called directly, so the map is centered on a later pass of the main
		// loop, after onCreate returns.
		handler.sendEmptyMessage(WHAT_NEW_LOCATION);
	}

	/**
	 * Besides looking up views, it applies the reserve flag, fills the start and end text from the
	 * current order, builds the first route nodes and runs the first search.
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("信息确认");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		reserveEndPlaceLayout = (LinearLayout) findViewById(R.id.reserveEndPlaceLayout);
		reserveStartPlaceLayout = (LinearLayout) findViewById(R.id.reserveStartPlaceLayout);
		reserveSubmitLayout = (LinearLayout) findViewById(R.id.reserveSubmitLayout);
		reserveTimeLayout = (LinearLayout) findViewById(R.id.reserveTimeLayout);

		tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
		// A missing extra, or missing extras altogether, leaves reserve false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			reserve = bundle.getBoolean("reserve", false);
		}
		if (reserve) {
			tabLayout.setVisibility(View.VISIBLE);
			reserveTimeLayout.setVisibility(View.VISIBLE);
			tvTitle.setText("预约");
		} else {
			tabLayout.setVisibility(View.GONE);
			reserveTimeLayout.setVisibility(View.GONE);
		}

		shushiLayout = (LinearLayout) findViewById(R.id.shushiLayout);
		shangwuLayout = (LinearLayout) findViewById(R.id.shangwuLayout);
		haohuaLayout = (LinearLayout) findViewById(R.id.haohuaLayout);
		carNumberLayout = (LinearLayout) findViewById(R.id.carNumberLy);

		reserveStartText = (TextView) findViewById(R.id.reserveStartText);
		reserveEndText = (TextView) findViewById(R.id.reserveEndText);
		hcBtn = (Button) findViewById(R.id.hcBtn);
		showDistance = (TextView) findViewById(R.id.showDistance);
		reserveTimeText = (TextView) findViewById(R.id.reserveTimeText);
		reserveTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		showPrice = (TextView) findViewById(R.id.showPrice);
		couponTv = (TextView) findViewById(R.id.couponTv);
		priceDetail = (TextView) findViewById(R.id.priceDetail);
		description = (TextView) findViewById(R.id.description);

		shushiSelect = (ImageView) findViewById(R.id.shushiSelect);
		shangwuSelect = (ImageView) findViewById(R.id.shangwuSelect);
		haohuaSelect = (ImageView) findViewById(R.id.haohuaSelect);
		infoCarIcon = (CircularImage) findViewById(R.id.infoCarIcon);
		shushi = (TextView) findViewById(R.id.shushi);
		shangwu = (TextView) findViewById(R.id.shangwu);
		haohua = (TextView) findViewById(R.id.haohua);


		// Photo URL = api_http_url + "/driver_photo/" + the driver's photo name, with the tx
		// drawable shown first.
		if (myApp.getCurTaxiOrder().getDriver() != null) {
			String url = getResources().getString(R.string.api_http_url);
			String imageUrl = url + "/driver_photo/"
					+ myApp.getCurTaxiOrder().getDriver().getPhotoProfile();
			loadImage(infoCarIcon, imageUrl, R.drawable.tx);
		}

		// The order's own start address wins. Otherwise the current address's name, latitude and
		// longitude are copied into the order, so the start is known when the order is submitted.
		TaxiOrder order = myApp.getCurTaxiOrder();
		if (order != null && !CommMethod.isEmpty(order.getStartAddr())) {
			reserveStartText.setText(order.getStartAddr());
		} else {
			AddressInfo curAddressInfo = myApp.getCurAddressInfo();
			if (curAddressInfo != null) {
				reserveStartText.setText(curAddressInfo.getName());
				order.setStartAddr(curAddressInfo.getName());
				order.setStartLat(curAddressInfo.getLati());
				order.setStartLng(curAddressInfo.getLongi());
			}
		}

		if (!CommMethod.isEmpty(order.getEndAddr())) {
			reserveEndText.setText(order.getEndAddr());
		}
		// The order's own places are the first route nodes, so the route and price follow as soon
		// as both exist.
		if (!CommMethod.isEmpty(order.getStartLat()) && !CommMethod.isEmpty(order.getStartLng()))
			stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLng())));
		// The end node also needs both coordinates, not just an address.
		if (!CommMethod.isEmpty(order.getEndAddr()) && !CommMethod.isEmpty(order.getEndLat()) && !CommMethod.isEmpty(order.getEndLng()))
			enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(order.getEndLat()), Double.parseDouble(order.getEndLng())));
		// On this first call the picker intents are null and both default flags are false, so only
		// the nodes built just above can start a search.
		searchDistance();
	}

	/**
	 * Empty body; suggestion lists given here are ignored.
	 */
	public void setListView(List<SuggestionResult.SuggestionInfo> list) {

	}

	/**
	 * Wires submit, the place and time pickers, back, hcBtn and the three car type rows.
	 */
	private void setListeners() {
		// 预订按钮
		reserveSubmitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check runs first, so an offline tap only shows a toast.
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
					return;
				}

				if (reserve) {
					if (CommMethod.isEmpty(reserveTimeStr)) {
						myApp.displayToast("请输入时间");
						return;
					}
				}

				// Both the start and the end text must be non-empty before anything is written to
				// the order.
				String start = reserveStartText.getText().toString();
				if (TextUtils.isEmpty(reserveStartText.getText())) {
					myApp.displayToast("请输入出发地");
					return;
				}
				String end = reserveEndText.getText().toString();
				if (TextUtils.isEmpty(reserveEndText.getText())) {
					myApp.displayToast("请输入目的地");
					return;
				}

				if (CommMethod.isEmpty(start) || CommMethod.isEmpty(end)) {

				} else {
					TaxiOrder order = myApp.getCurTaxiOrder();
					if (reserve) {
						order.setUseTime(reserveTimeStr);
					}

					// The price is parsed from the displayed text, so it is whatever showPrice
					// last wrote. For example, "23.5" becomes 23.5, "0" becomes 0.0, and ".5" (how
					// "#.0" formats 0.5) becomes 0.5.
					String price = showPrice.getText().toString();
					order.setPrice(Double.parseDouble(price));
					order.setType(carType);
					order.setCarTypeId(carTypeId);
					submitOrder(order);
				}
			}
		});

		// Opens the end place picker; its result code decides in onActivityResult how the end node
		// is built.
		reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("XXW","reserveEndPlaceLayout");
				//目的地
				Intent i = new Intent(OrderComfirmActivity.this,
						ReserveEndPlaceActivity.class);
				i.putExtra("placeType", "end");
				startActivityForResult(i, HOME_OPTION.RESERVE_END_PLACE_SELECT);
			}
		});

		//开始地址
		reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开始地点
				Log.d("XXW","reserveStartPlaceLayout");
				Intent i = new Intent(OrderComfirmActivity.this,
						ReserveStartPlaceActivity.class);
				i.putExtra("placeType", "start");
				startActivityForResult(i, HOME_OPTION.RESERVE_START_PLACE_SELECT);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Closes this screen before opening MarriageActivity, so Back from there does not come
		// back here.
		hcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(OrderComfirmActivity.this, MarriageActivity.class);
				startActivity(i);

			}
		});

		// 预约时间
		reserveTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderComfirmActivity.this,
						SelectTimeDialogActivity.class);
				startActivityForResult(i, HOME_OPTION.RESERVE_TIME_SELECT);
			}
		});

		// The ids passed here are the same ids that LOAD_CAR_TYPE uses to label the shushi,
		// shangwu and haohua rows.
		shushiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarType("1");

			}
		});

		shangwuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarType("2");
			}
		});

		haohuaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarType("3");
			}
		});
	}

	/**
	 * The id is stored before any check. In reserve mode with no time yet, it returns with a
	 * toast, so the price shown is not refreshed for the new type.
	 */
	public void selectCarType(String typeid) {
		carTypeId = typeid;
		if (distance > 0) {
			if (reserve) {
				if (CommMethod.isEmpty(reserveTimeStr)) {
					myApp.displayToast("请输入时间");
					return;
				}

			}
			countPriceFromUrl("" + distance, carTypeId, reserveTimeStr);
			Log.d("XXW", "预约->"+distance+"---"+carTypeId+"----"+reserveTimeStr);
		} else {
			// With no route yet, it only redraws from the current price fields and moves the
			// selection mark.
			showPrice(Integer.parseInt(carTypeId));
		}
	}

	/**
	 * One field serves both dialog kinds, so closeProgressDialog dismisses whichever one was
	 * opened last.
	 */
	ProgressDialog dialog = null;

	/**
	 * A wait dialog that the user cannot cancel; it closes only through closeProgressDialog.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * The user can cancel this dialog, and it closes itself after 10,000 ms. The delayed close
	 * dismisses whatever dialog the field holds at that time.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10 * 1000);
	}

	/**
	 * Clearing the field makes any later call do nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Every message closes the open progress dialog first. Returning false lets the Handler's own
	 * handleMessage run too, which the plain Handler built in onCreate leaves empty.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		// Skipped while no location fix exists.
		case WHAT_NEW_LOCATION:
			// 移动地图位置到当前定位地址
			if (myApp.getCurLocation() != null)
				mapAnimateTo(myApp.getCurLocation().getLatitude(), myApp
						.getCurLocation().getLongitude(),
						BAIDU_MAP_DEFAULT_ZOOM_LEVEL,
						MAP_ANIMATION_DEFAULT_DURATION);
			break;
		// Each car type's name goes to the row with the same id. The price is redrawn only when
		// the list is non-empty.
		case LOAD_CAR_TYPE:
			List<CarType> carTypeList = myApp.getCarTypeList();
			if (carTypeList != null && carTypeList.size() > 0) {
				for (CarType carType : carTypeList) {
					switch (carType.getId()) {
					case 1:
						shushi.setText(carType.getName());
						break;
					case 2:
						shangwu.setText(carType.getName());
						break;
					case 3:
						haohua.setText(carType.getName());
						break;
					}
				}

				showPrice(Integer.parseInt(carTypeId));
			}
			break;
		// Redrawn only when a price has arrived and the car types are loaded, because showPrice
		// needs both.
		case 1072:// 计价结果
			System.out.println("handler COUNT_PRICE:" + countPrice);
			if (countPrice != null) {
				List<CarType> carTypeList2 = myApp.getCarTypeList();
				if (carTypeList2 != null && carTypeList2.size() > 0)
					showPrice(Integer.parseInt(carTypeId));
			}
			break;
		// When the end address and both end coordinates are present, they are stored as an
		// "endAddr" AddressInfo through compareLocalAddressForName. This screen then closes and
		// the waiting screen opens.
		case 4001:// 下单成功
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			String endAddr = taxiOrder.getEndAddr();
			String endlatiStr = taxiOrder.getEndLat();
			String endlongtiStr = taxiOrder.getEndLng();
			if (CommMethod.isEmpty(endAddr) == true
					|| CommMethod.isEmpty(endlatiStr) == true
					|| CommMethod.isEmpty(endlongtiStr) == true) {

			} else {
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.setLati(endlatiStr);
				addressInfo.setLongi(endlongtiStr);
				addressInfo.setName(endAddr);
				addressInfo.setType("endAddr");
				myApp.compareLocalAddressForName(addressInfo);
			}
			finish();
			Intent i = new Intent(this, OrderWaitingActivity.class);
			startActivity(i);
			break;
		case 4003:// 请求失败
			myApp.displayToast("请求失败。");
			break;
		case 20010:// 登录失败
			myApp.displayToast("登录失败。");
			break;
		// The dialog uses the id and status of MyApp's current order.
		case 20013:// 有未完成的订单
			TaxiOrder order = myApp.getCurTaxiOrder();
			showDialogNoFinish(order.getOrderId(), order.getStatus());
			break;
		}
		return false;
	}

	/**
	 * Frees the map view and the route search, whose listener holds a reference to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mRoutePlanSearch.destroy();
	}
	

	


	/**
	 * Pickers write their choice into MyApp's current order, and this method only reads it back.
	 * Each result code sets the flag or intent that searchDistance uses to build the node. Setting
	 * the same order back does not change it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		if (requestCode == HOME_OPTION.RESERVE_START_PLACE_SELECT) {
			// 获取开始地址
			if (resultCode == Activity.RESULT_OK) {
				startdefualte =true;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				searchDistance();
			}else if (resultCode == START_HISTORY){//isStart 为false的情况。表示是从历史行程来的


				startdefualte =false;
				Log.d("XXW","START_HISTORY");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());

				HistoryIntent = data;

				searchDistance();
			}else if (resultCode == CURRENT){//isStart 为false的情况。表示是从当前位置来的


				startdefualte =false;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());

				currentIntent = data;

				searchDistance();
			}else if (resultCode == OTHER){//isStart 为false的情况,这是from 公司 ，家 ，其他

				startdefualte =false;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());

				OtherIntent = data;
				isOther = true;
				searchDistance();
			}
		}else if (requestCode == HOME_OPTION.RESERVE_END_PLACE_SELECT) {
			// 获取结束地址
			if (resultCode == Activity.RESULT_OK) {
				enddefualte =true;//表示从当前和地图选择过来
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
				searchDistance();
			}else if (resultCode == END_HISTORY){//isStart 为false的情况。表示是从结束的历史行程来的

				enddefualte =false;
				Log.d("XXW","END_HISTORY");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());

				HistoryIntent = data;

				searchDistance();
			}else if (resultCode == OTHER){//isStart 为false的情况,表示是从 公司|家|其他

				enddefualte =false;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());

				OtherIntent = data;
				isOther = false;

				searchDistance();
			}
		} else if (requestCode == HOME_OPTION.RESERVE_TIME_SELECT) {
			if (resultCode == Activity.RESULT_OK) {
				String reservetime = data.getStringExtra("reservetime");
				System.out.println("reservetime==" + reservetime);
				if (!CommMethod.isEmpty(reservetime)) {
					Date reserveDate = CommMethod.convertStrToDate(reservetime,
							 "yyyy-MM-dd HH:mm");
					reservetime = CommMethod.formatDate(reserveDate,
							"yyyy-MM-dd HH:mm");
					reserveTimeStr = reservetime;
					String dateStr = CommMethod.getDateStr(reserveDate);
					reserveTimeText.setText(dateStr);
					// A route found before the time was chosen is priced now.
					if (distance > 0)
						countPriceFromUrl("" + distance, carTypeId, reserveTimeStr);
				}
			}
		} else if (requestCode == 1073) {
			if (resultCode == Activity.RESULT_OK) {
				String carTypeId = data.getStringExtra("carTypeId");
				data.getStringExtra("carTypeName");
				if (!CommMethod.isEmpty(carTypeId)) {
					this.carTypeId = carTypeId;

					if (reserve) {
						if (CommMethod.isEmpty(reserveTimeStr)) {
							myApp.displayToast("请输入时间");
							return;
						}

					}
					countPriceFromUrl("" + distance, carTypeId, reserveTimeStr);
				}
			}
		}
	}

	/**
	 * The submit button turns green only when both places are filled. Clearing the car-number flag
	 * means onCreate shows the driver panel only if something sets the flag again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.d("TAXI_PASSENGER", "onResume");
		if ((!TextUtils.isEmpty(reserveStartText.getText()))
				&& (!TextUtils.isEmpty(reserveEndText.getText()))) {
			reserveSubmitLayout
					.setBackgroundResource(R.drawable.rect_green_conner_layout_selector);
		}

		mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
		
		
		myApp.setIsShowCarNumber(false);
	}
	
	/**
	 * Stops map rendering and the location layer while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * Each call replaces the worker thread, and interrupt only signals the old one. Distance goes
	 * in as its full decimal string; for example, 12.345 becomes "12.345". The type is always "b".
	 */
	private void countPriceFromUrl(String distance, String carTypeId,
			String reserveTimeStr) {
		if (thread != null && thread.isAlive())
			thread.interrupt();
		thread = new Thread(new CountPriceTask(this, distance, carTypeId,
				useMinute, "b", reserveTimeStr));
		thread.start();
	}

	/**
	 * 提交订单
	 *
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive())
				thread.interrupt();
			thread = new Thread(new NewOrderTask(this));
			thread.start();
		}
	}

	/**
	 * Only driving results are used; walking and transit callbacks do nothing.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener =  new OnGetRoutePlanResultListener(){

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

		}

		// The toast appears for any error, but the method stops only on a null result, an
		// ambiguous address or no route lines. Other errors that still carry lines go on.
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			if ((drivingRouteResult == null)
					|| (drivingRouteResult.error !=  SearchResult.ERRORNO.NO_ERROR)) {
					Toast.makeText( OrderComfirmActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
			if (drivingRouteResult == null
					|| SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR == drivingRouteResult.error
					|| drivingRouteResult.getRouteLines() == null
					|| drivingRouteResult.getRouteLines().size() == 0) {
				//起终点或途经点地址有岐义，或没有路线
				return;
			}

			// Only the first route line is used for the distance, time and overlay.
			DrivingRouteLine route = drivingRouteResult.getRouteLines().get(0);

			// Example: 12345 m and 1530 s give distance 12.345, shown as "12.3", and useMinute 25.
			distance = route.getDistance() / 1000.0;// 米换算成公里
			DecimalFormat df =  new DecimalFormat("#.0");
			useMinute = route.getDuration() / 60;
			showDistance.setText("预估"+df.format(distance)+"公里，用时"+useMinute+"分钟");
			Log.d("XXW","-min-"+ useMinute+"-rulte-"+ distance);

			// In reserve mode with no time, it returns before the overlay is drawn. The distance
			// is already stored, so picking a time later requests the price.
			if(reserve){
				if (CommMethod.isEmpty(reserveTimeStr)) {
					myApp.displayToast("请输入时间");
					return;
				}

			}
			countPriceFromUrl("" + distance, carTypeId, reserveTimeStr);

			// The previous route overlay is removed so only one is drawn.
			if (routeOverlay != null)
				routeOverlay.removeFromMap();
			routeOverlay = new DrivingRouteOverlay(mBaiduMap);
			routeOverlay.setData(route);
			routeOverlay.addToMap();
			routeOverlay.zoomToSpan();
		}


	};





	
	/**
	 * Node sources are applied in this order: other place, history, current location, then the
	 * default flags. A later step overwrites an earlier one; for example, a true startdefualte
	 * replaces a start node from getOtherPlan. These steps run when either address is set, and the
	 * search needs both nodes.
	 */
	private void searchDistance(){
		Log.d("XXW","searchDistance");
		TaxiOrder order = myApp.getCurTaxiOrder();


		Log.d("XXW","start-"+  order.getStartAddr()+"end-"+ order.getEndAddr());
        if (!TextUtils.isEmpty(order.getStartAddr())||!TextUtils.isEmpty(order.getEndAddr())){
        	Log.d("XXW","null---->");
        	if(OtherIntent != null){
				Log.d("XXW","EndIntent");
        		getOtherPlan(order,isOther);
			}
	        if(HistoryIntent !=null){
	        	Log.d("XXW","HistoryIntent");
	        	getHistoryPlan(order);
	        	HistoryIntent = null;
	        }
	        if(currentIntent !=null){
				if(currentIntent.getStringExtra(TYPE).equals("current")){
					stNode = PlanNode.withCityNameAndPlaceName(myApp.getCurLocation().getCity(), order.getStartAddr());
					currentIntent =null;
					Log.d("XXW","currentIntent----->"+(myApp.getCurLocation().getCity())+"----"+ order.getStartAddr());
				}

	        }
	        if(startdefualte){
	        	stNode = PlanNode.withCityNameAndPlaceName(myApp.getStartCity(), order.getStartAddr());
				Log.d("XXW","startdefualte----->"+ (myApp.getStartCity()) +"----"+ order.getStartAddr());

	        }
	        if(enddefualte){
				enNode = PlanNode.withCityNameAndPlaceName(myApp.getEndCity(), order.getEndAddr());
				Log.d("XXW","enddefualte----->"+ (myApp.getEndCity()) +"----"+ order.getEndAddr());
			}
        }   
		// drivingSearch only sends the request; the route comes back later in
		// routePlanResultlistener. Exceptions are logged and swallowed.
		if(mRoutePlanSearch!=null&& enNode != null && stNode != null ){
			try{
				boolean is = mRoutePlanSearch
						.drivingSearch(new DrivingRoutePlanOption().from(
								stNode).to(enNode));
				Log.d("XXW","isOK-->"+ is);

			}catch (Exception e) {
				e.printStackTrace();
				Log.d("XXW","searchDistance--"+ e.toString());
			}



		}

	}


	/***
	 * 处理从历史行程界面，点击之后传过来的结果
	 *
	 * type 为返回的Intent带过来的数据，start_History表示是开始界面历史传过来的，end_History表示是结束历史行程界面传过来的
	 * @param order
	 * @return
	 */
	public PlanNode getHistoryPlan (TaxiOrder order){
		String type = HistoryIntent.getStringExtra("type");
		Log.d("XXW","getHistoryPlan---type-->"+type);
		PlanNode node =null;
		if(type.equals("start_History")){
			String cityName = myApp.getStartNewHistoryCity(order.getStartAddr());
			stNode =PlanNode.withCityNameAndPlaceName(cityName, order.getStartAddr());
			Log.d("XXW","start_History----->"+ order.getStartAddr()+"----"+ cityName);
			return stNode;
		}else if(type.equals("end_History")){

			String cityName =myApp.getEndNewHistoryCity(order.getEndAddr());

			enNode = PlanNode.withCityNameAndPlaceName(cityName,  order.getEndAddr());
			Log.d("XXW","end_History----->"+ order.getEndAddr()+"----"+ cityName);
			return enNode;
		}
		return node;
	}

	/***
	 *	其他界面:公司，家，其他
	 * @param order
	 * @param isOther
	 * @return
	 */

	public PlanNode getOtherPlan (TaxiOrder order,boolean isOther){
		String type = OtherIntent.getStringExtra("type");
		Log.d("XXW","getOtherPlan---type-->"+type);
		if(type!=null && !type.equals("")) {
			if (isOther) {
				if (type.equals("start_company")) {
					String cityName = myApp.getCompanyCity();
					stNode = PlanNode.withCityNameAndPlaceName(cityName, order.getStartAddr());
					Log.d("XXW","start_company----->"+ order.getStartAddr()+"----"+cityName);
				} else if (type.equals("start_home")) {
					String cityName = myApp.getHomeCity();
					stNode = PlanNode.withCityNameAndPlaceName(cityName, order.getStartAddr());
					Log.d("XXW","start_home----->"+ order.getStartAddr()+"----"+cityName);

				} else {
					String cityName = myApp.getOtherCity();
					stNode = PlanNode.withCityNameAndPlaceName(cityName, order.getStartAddr());
					Log.d("XXW","start_other----->"+ order.getStartAddr()+"----"+ cityName);

				}


			} else {
				if (type.equals("other")) {
					String cityName = myApp.getOtherCity();
					enNode = PlanNode.withCityNameAndPlaceName(cityName, order.getEndAddr());
					Log.d("XXW","Other----->"+ order.getStartAddr()+"----"+cityName);
				} else if (type.equals("home")) {
					String cityName = myApp.getHomeCity();
					enNode = PlanNode.withCityNameAndPlaceName(cityName, order.getEndAddr());
					Log.d("XXW","Home----->"+ order.getStartAddr()+"----"+cityName);
				} else {
					String cityName = myApp.getCompanyCity();
					enNode = PlanNode.withCityNameAndPlaceName(cityName, order.getEndAddr());
					Log.d("XXW","Company----->"+ order.getStartAddr()+"----"+ cityName);
				}


			}
			OtherIntent=null;
		}

		return null;

	}

	/**
	 * 地图动画跳转到某点
	 * @param latitude
	 * 			纬度
	 * @param longitude
	 * 			经度
	 * @param zoomLevel
	 * 			地图缩放等级
	 * @param durationMs
	 * 			动画时长ms
	 */
	public void mapAnimateTo(double latitude, double longitude, int zoomLevel, int durationMs) {
		try {
			// 缩放等级大于0时，先缩放地图到该等级，再进行动画
			if (zoomLevel > 0){
				MapStatusUpdate u = MapStatusUpdateFactory
						.zoomTo(zoomLevel);
				if (u != null) {
					if (mBaiduMap != null) {
						mBaiduMap.animateMapStatus(u);
					}
				}
			}
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder build = new MapStatus.Builder();
			MapStatus status = build.zoom(zoomLevel).target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(status);
			if (u != null) {
				if (mBaiduMap != null) {
					mBaiduMap.animateMapStatus(u, durationMs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: countPrice "35.26", couponPrice "5" and a null beforeDerateFee show "35.3" and
	 * "优惠劵已抵扣5.0元". With both discounts they are joined by "，". An empty discount text leaves
	 * couponTv as it was. The selection marks move only when the list is non-empty, and ids
	 * outside 1 to 3 leave them unchanged.
	 */
	private void showPrice(int carTypeId) {
		List<CarType> carTypeList = myApp.getCarTypeList();
		if (carTypeList != null && carTypeList.size() > 0) {
			for (CarType carType : carTypeList) {
				if (carType.getId() == carTypeId) {
					System.out.println("carType.getBaseKm():"
							+ carType.getBaseKm() + "countPrice:" + countPrice);
					String priceDetailStr = carType.getBcBasePrice() + "元 "
							+ "+公里*" + carType.getBcKmPrice() + "+分钟*"
							+ carType.getMinutePrice() + "+公里*"
							+ carType.getNightPrice() + "元 " + "\n" + "("
							+ (carType.getBaseKm() != null ? "起步公里" + carType.getBaseKm() + " " : "") + "夜间服务费" +
							carType.getNightStart() + "-" + carType.getNightEnd() + ")";
					System.out.println("priceDetailStr:" + priceDetailStr);
					priceDetail.setText(priceDetailStr);
					description.setText(carType.getDescription());

					double totalPrice = 0;
					double couponDouble = 0;
					double beforeDerateFeeDouble = 0;

					if (countPrice != null)
						totalPrice = Double.parseDouble(countPrice);

					if (couponPrice != null)
						couponDouble = Double.parseDouble(couponPrice);

					if (beforeDerateFee != null)
						beforeDerateFeeDouble = Double
								.parseDouble(beforeDerateFee);

					// A total of 0 or less shows "0" and leaves the discount text as it was.
					if (totalPrice > 0) {
						DecimalFormat df = new DecimalFormat("#.0");
						showPrice.setText(df.format(totalPrice));

						String couponDerateFeeStr="";
						if (couponDouble > 0)
							couponDerateFeeStr += "优惠劵已抵扣"+df.format(couponDouble)+"元";

						if (beforeDerateFeeDouble > 0) {
							if(couponDerateFeeStr.length()>0)
								couponDerateFeeStr+="，";
							couponDerateFeeStr += "已减免"+df.format(beforeDerateFeeDouble)+"元";
						}

						if(couponDerateFeeStr.length()>0) {
							couponTv.setText(couponDerateFeeStr);
						}

					} else {
						showPrice.setText("0");
					}

					carTypeName = carType.getName();
					break;
				}
			}

			switch (carTypeId) {
			case 1:
				shushiSelect.setImageResource(R.drawable.icon_option_select);
				shangwuSelect.setImageResource(R.drawable.icon_option);
				haohuaSelect.setImageResource(R.drawable.icon_option);
				break;
			case 2:
				shushiSelect.setImageResource(R.drawable.icon_option);
				shangwuSelect.setImageResource(R.drawable.icon_option_select);
				haohuaSelect.setImageResource(R.drawable.icon_option);
				break;
			case 3:
				shushiSelect.setImageResource(R.drawable.icon_option);
				shangwuSelect.setImageResource(R.drawable.icon_option);
				haohuaSelect.setImageResource(R.drawable.icon_option_select);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The placeholder is set first. A drawable returned right away replaces it; otherwise the
	 * callback built around the view goes to the loader.
	 */
	private void loadImage(ImageView imageView, String url, int id) {
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 replaces the first character with "X", so "湘A12345" gives "XA12345". An empty plate
	 * comes back unchanged.
	 */
	private String mosaicInf(String plate, int type) {
		String temp;
		if (plate.length() >= 1) {
			if (type == 0) {
				temp = plate.substring(1, plate.length());
				return "X" + temp;
			} else {
				// Only the first letter becomes "**": "湘A12345" gives "湘**12345".
				temp = plate.replaceFirst("[a-zA-Z]", "**");
				return temp;
			}
		}

		return plate;
	}

	/**
	 * Downloads the car types off the main thread and reports the outcome only through handler.
	 * The return value is always null.
	 */
	private class GetCarTypeTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/car_type.faces";
			BDLocation location = myApp.getCurLocation();
			if (location != null)
				url += "?city=" + location.getCity();
			Log.d("TAXI_PASSENGER", "监听订单状态:" + url);
			HttpGet request = new HttpGet(url);

			// The message starts as 4003, the request-failure code, so any exception is reported
			// to the user. The finally block always sends exactly one message.
			Message msg = new Message();
			msg.what = 4003;

			try {
				// 请求服务端获取响应
				   ResponseHandler<String> responseHandler = new BasicResponseHandler();
			        String text = httpclient.execute(request, responseHandler);
				Log.d("XXW","GetCarTypeTask----->"+url);
				Log.d("TAXI_PASSENGER", "response text------------:" + text);
				// Whitespace is trimmed before the "error" check and the JSON parse.
				text = text.trim();

				// 如果服务端响应失败则返回error字符串 ，否则返回车型列表
				if (text.equals("error")) {
					msg.what = 4003;
				} else {
					JSONArray array = new JSONArray(text);
					// An empty array keeps the previous list but still posts LOAD_CAR_TYPE.
					if (array != null && array.length() > 0) {
						List<CarType> carTypeList = new ArrayList<CarType>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.opt(i);
							CarType carType = new CarType(obj);
							carTypeList.add(carType);
						}
						myApp.setCarTypeList(carTypeList);

					}

					msg.what = LOAD_CAR_TYPE;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the client releases its connections on both the success and the
				// failure path.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * The dialog is shown before its window content is replaced, because AlertDialog sets up its
	 * own layout when first shown. A status equal to FINISHED's int value as text opens the order
	 * detail; any other status opens OrderGetOnActivity. Both pass orderId and close this screen.
	 */
	private void showDialogNoFinish(final String orderId, final String status) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);

		messageTv.setText("您有未完成订单，请先完成该订单。");

		Button closeBtn = (Button) window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (status.equals(CommEnum.OrderStatus.FINISHED.getVauleInt() + "")) {
					Intent intent = new Intent(OrderComfirmActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					finish();
				} else {
					Intent i = new Intent(OrderComfirmActivity.this,
							OrderGetOnActivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
					finish();
				}
			}
		});
	}
}
