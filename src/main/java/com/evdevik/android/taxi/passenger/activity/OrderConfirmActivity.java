/*
 * Confirms a taxi order before it is placed: it shows the start and end addresses, the car type or
 * the assigned driver, the estimated distance, time and price, and then submits the order.
 * initView reads the intent extras, sets up the Baidu map and route search, and requests car type
 * data; findViews fills in the addresses and calls searchDistance, which builds start and end
 * route nodes from the shared current TaxiOrder and app state. The driving-route callback turns
 * the route into kilometres and minutes, draws it and requests a price forecast. The forecast is
 * parsed into countPrice, couponPrice and beforeDerateFee and posted to the handler, whose
 * handleMessage calls showPrice. Submitting runs NewOrderTask on a thread, and handleMessage also
 * handles result codes such as 4001 (success) and 20013 (unfinished order) posted through
 * getHandler.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.blankj.utilcode.util.NetworkUtils;
import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.base.BaseActivity;
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.CarType;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.service.RetrofitService;
import com.evdevik.android.taxi.passenger.task.GetCarListTask;
import com.evdevik.android.taxi.passenger.task.NewOrderTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.DrivingRouteOverlay;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 下单界面 - 信息确认
 */
public class OrderConfirmActivity extends BaseActivity implements Constant, Handler.Callback {

	/**
	 * Shared image loader singleton; loadImage uses it for the driver's photo.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * Read from the intent extras. When it is false and driver info is shown, initView replaces
	 * the car type with the driver's own.
	 */
	private Boolean isShowCarType = false;

	/**
	 * Message codes for handleMessage: WHAT_NEW_LOCATION centres the map on the current location,
	 * and LOAD_CAR_TYPE means a car type reply has been stored in myApp.
	 */
	private final int WHAT_NEW_LOCATION = 107;
	private final int LOAD_CAR_TYPE = 108;
	/**
	 * Zoom level and animation duration (ms) used when handleMessage centres the map.
	 */
	private final int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;

	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;

	/**
	 * Result Intents from the address pickers, kept until searchDistance uses them to choose the
	 * city for a route node; searchDistance clears the history and current ones, and getOtherPlan
	 * clears otherIntent.
	 */
	public Intent currentIntent;
	public Intent historyIntent;
	public Intent otherIntent;

	/**
	 * Set when a picker returned RESULT_OK, so that searchDistance builds that node from myApp's
	 * start or end city; the other result codes clear it.
	 */
	public boolean startdefualte;
	public boolean enddefualte;
	/**
	 * Route endpoints. They persist between searchDistance calls, so changing one address reuses
	 * the other node, and a driving search starts only once both are non-null.
	 */
	public PlanNode stNode;
	public PlanNode enNode;

	// 行驶分钟数
	private int useMinute = 0;

	/**
	 * Reservation time in "yyyy-MM-dd HH:mm" form, set from the time picker result. It stays null
	 * until a time is picked, and while reserve is true both price requests and submission are
	 * refused until it is set.
	 */
	private String reserveTimeStr;

	/**
	 * Numeric id string "1", "2" or "3" matching CarType.getId(); showPrice callers parse it with
	 * Integer.parseInt, so it must stay a number.
	 */
	private String carTypeId = "1";// 和车辆类型id对应
	private String carTypeName = "舒适型";
	/**
	 * Written into the order's type on submit.
	 */
	private String carType = "b";
	/**
	 * Reservation mode from the extras; it toggles the tab and time widgets in findViews and the
	 * time checks before pricing.
	 */
	private boolean reserve = false;
	/**
	 * Route length in km, 0 until the first driving result arrives; selectCarType uses a positive
	 * value to decide whether to re-request a price.
	 */
	private double distance;

	/**
	 * Raw strings from the forecast reply, parsed as doubles in showPrice; null counts as 0.
	 */
	private String couponPrice;
	private String countPrice;
	private String beforeDerateFee;

	/**
	 * Result codes that the start and end pickers may return; onActivityResult compares resultCode
	 * against them to decide which stored Intent to keep.
	 */
	public static final String TYPE = "type";// 用来区分地址来源
	public static final int START_HISTORY = 10;
	public static final int END_HISTORY = 11;
	public static final int OTHER = 12;
	public static final int CURRENT = 13;

	/**
	 * Views filled in by ButterKnife from the order_comfirm layout.
	 */
	@BindView(R.id.bmapsView)
	MapView bmapsView;
	@BindView(R.id.carTypelv)
	LinearLayout carTypelv;
	@BindView(R.id.tabLayout)
	LinearLayout tabLayout;
	@BindView(R.id.shushiSelect)
	ImageView shushiSelect;
	@BindView(R.id.shangwuSelect)
	ImageView shangwuSelect;
	@BindView(R.id.haohuaSelect)
	ImageView haohuaSelect;

	@BindView(R.id.shushi)
	TextView shushi;
	@BindView(R.id.shangwu)
	TextView shangwu;
	@BindView(R.id.haohua)
	TextView haohua;

	@BindView(R.id.reserveTimeLayout)
	LinearLayout reserveTimeLayout;

	// 预约
	@BindView(R.id.reserveStartText)
	TextView reserveStartText;
	@BindView(R.id.reserveEndText)
	TextView reserveEndText;
	@BindView(R.id.reserveTimeText)
	TextView reserveTimeText;
	@BindView(R.id.reserveSubmitLayout)
	LinearLayout reserveSubmitLayout;

    // 司机信息
    @BindView(R.id.carNumberLy)
    LinearLayout carNumberLayout;
	@BindView(R.id.carNumberTV)
	TextView carNumberTV;
	@BindView(R.id.driverPhoneTv)
	TextView driverPhoneTv;
	@BindView(R.id.driverNameTv)
	TextView driverNameTv;

	/**
	 * Runs NewOrderTask. submitOrder interrupts a still-running previous thread before starting a
	 * new one.
	 */
	Thread thread;

	@BindView(R.id.infoCarIcon)
	CircularImage infoCarIcon;

	/**
	 * A touch that reaches the activity hides the soft keyboard when a focused view holds a window
	 * token; manager is set in initView.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected int getLayoutId() {
		// Layout inflated for this screen.
		return R.layout.order_comfirm;
	}

	@Override
	protected String[] addAction() {
		// Returns an empty action array.
		return new String[0];
	}

	@BindView(R.id.star1)
	ImageView star1;
	@BindView(R.id.star2)
	ImageView star2;
	@BindView(R.id.star3)
	ImageView star3;
	@BindView(R.id.star4)
	ImageView star4;
	@BindView(R.id.star5)
	ImageView star5;

	@BindView(R.id.title)
	TextView tvTitle;

	View view;

	/**
	 * 优惠券
	 */
	@BindView(R.id.couponTv)
	TextView couponTv;

	@BindView(R.id.showDistance)
	TextView showDistance;

	@BindView(R.id.showPrice)
	TextView showPrice;

	@BindView(R.id.description)
	TextView description;

	@BindView(R.id.priceDetail)
	TextView priceDetail;

	/**
	 * The same map view as bmapsView, found again in initView; its lifecycle is forwarded in
	 * onResume, onPause and onDestroy.
	 */
	private MapView mMapView;

	private BaiduMap mBaiduMap;

	// 搜索模块
	private RoutePlanSearch mRoutePlanSearch;

	/**
	 * Created in initView with this activity as callback, so posted messages run handleMessage on
	 * the looper of the thread that ran initView.
	 */
	private Handler handler;

	/**
	 * Route search listener; only driving results are acted on.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			if (drivingRouteResult != null && drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			}
			// A result reporting an ambiguous start, end or waypoint address stops here, leaving
			// distance, price and map unchanged.
			if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				return;
			}
			// With no route lines, distance and useMinute keep their earlier values and no price
			// is requested.
			if (drivingRouteResult.getRouteLines() == null ||
					drivingRouteResult.getRouteLines().size() == 0) {
			    return;
            }
			// Only the first route line is used. Example: 12345 m becomes 12.345 km and is shown
			// as "12.3"; 1530 s becomes 25 minutes through integer division.
			DrivingRouteLine route = drivingRouteResult.getRouteLines().get(0);
			distance = route.getDistance()/1000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			useMinute = route.getDuration()/60;
			String distanceStr = "预估"+df.format(distance)+"公里，用时"+useMinute+"分钟";
			showDistance.setText(distanceStr);

			// In reservation mode without a time, the user is prompted and neither the price
			// request nor the overlay is made.
			if (reserve && CommMethod.isEmpty(reserveTimeStr)) {
				myApp.displayToast("请输入时间");
			} else {
				// The distance is sent as Java's double text, e.g. "12.345"; the overlay then
				// draws the route and zooms the map to fit it.
				countPriceFromUrl(distance + "", carTypeId, reserveTimeStr);

				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
				overlay.setData(route);
				overlay.addToMap();
				overlay.zoomToSpan();

			}
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		}
	};

	InputMethodManager manager;

	@Override
	protected void initView() {
		// The handler must exist before findViews, because route and network callbacks post to it.
		handler = new Handler(OrderConfirmActivity.this);
		// Extras are optional; without them the car type row keeps its layout visibility and
		// reserve stays false.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			isShowCarType = bd.getBoolean("isShowCarType");
			carTypelv.setVisibility(View.VISIBLE);
			reserve = bd.getBoolean("reserve", false);
		}
		// The map and route search are created before findViews, because findViews calls
		// searchDistance, which starts a search whose callback draws on mBaiduMap.
		mMapView = findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		findViews();

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Requests details for the current carTypeId; mCarType handles the reply and mRequestError
		// any failure, both by posting to the handler.
		if (NetworkUtils.isAvailableByPing())
			mDisposables.add(RetrofitService.getCarType(GetCarListTask.getCarTypeUrl(carTypeId, myApp)).subscribe(mCarType, mRequestError));
		else {
			Toast.makeText(OrderConfirmActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		// The flag is true only when the driver should be shown. onResume resets it to false, so
		// it applies only to the entry that follows its being set.
		if (!myApp.getIsShowCarNumber()) {
			carNumberLayout.setVisibility(View.GONE);
		} else {
			carTypelv.setVisibility(View.GONE);
			System.out.println("carNumberTVgetIsShowCarNumber");
			carNumberLayout.setVisibility(View.VISIBLE);
			carNumberTV = findViewById(R.id.carNumberTV);

			driverPhoneTv = findViewById(R.id.driverPhoneTv);
			driverNameTv = findViewById(R.id.driverNameTv);
            star1 = findViewById(R.id.star1);
            star2 = findViewById(R.id.star2);
            star3 = findViewById(R.id.star3);
            star4 = findViewById(R.id.star4);
            star5 = findViewById(R.id.star5);

			// This branch reads the driver from the current order and hides the car type row in
			// favour of driver details.
			driver = myApp.getCurTaxiOrder().getDriver();

			String carNumber = driver.getCarCode();
			// The name text is the driver's first-name part followed by their successful order
			// count and "单".
			String driverStr = driver.getDriverNameFirst() + driver.getSucOrderCount() + "单";
			driverNameTv.setText(driverStr);

			// The plate is masked with type 1, e.g. "粤B12345" becomes "粤**12345", then the brand
			// name or an empty string is appended.
			String carnum = mosaicInf(carNumber, 1) + " " +
					(driver.getBrandName() != null ? driver.getBrandName() : "");
			carNumberTV.setText(carnum);
			driverPhoneTv.setText(driver.getTel());

			// Without the car type chooser, pricing follows the driver's car type.
			if (!isShowCarType) {
				carTypeId = "" + driver.getCarTypeId();
				showPrice(driver.getCarTypeId());
			}

			// A score of 1 to 5 shows that many stars; any other value leaves the stars as the
			// layout set them.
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

		// Centres the map after setup; handleMessage also closes any progress dialog.
		handler.sendEmptyMessage(WHAT_NEW_LOCATION);
	}

	Driver driver;

	/**
	 * Sets the title and reservation widgets, loads the driver photo, fills the start and end
	 * texts and triggers route searches, so it may call searchDistance twice.
	 */
	private void findViews() {
		tvTitle.setText("信息确认");
		if (reserve) {
			tabLayout.setVisibility(View.VISIBLE);
			reserveTimeLayout.setVisibility(View.VISIBLE);
			tvTitle.setText("预约");
		} else {
			tabLayout.setVisibility(View.GONE);
			reserveTimeLayout.setVisibility(View.GONE);
		}
		// The photo URL is the server base plus "/driver_photo/" plus the profile value; drawable
		// tx shows until the image loads.
		if (myApp.getCurTaxiOrder().getDriver() != null) {
			String imgUrl = "https://erp.example" + "/driver_photo/" + myApp.getCurTaxiOrder().getDriver
					().getPhotoProfile();
			loadImage(infoCarIcon, imgUrl, R.drawable.tx);
		}

		TaxiOrder to = myApp.getCurTaxiOrder();
		// The start address comes from the order when set; otherwise it falls back to the current
		// address info, which is also copied into the order so that searchDistance and submission
		// see it.
		if (to != null && !CommMethod.isEmpty(to.getStartAddr())) {
			reserveStartText.setText(to.getStartAddr());
            Log.d("XXW", "TaxiOrder-->" + to.getStartAddr());
			searchDistance();
		} else {
			AddressInfo ad = myApp.getCurAddressInfo();
			if (ad != null) {
				reserveStartText.setText(ad.getName());
                to.setStartAddr(ad.getName());
				to.setStartLat(ad.getLati());
				to.setStartLng(ad.getLongi());
				searchDistance();
			}
		}
		// A known destination triggers another search, which can now start because both nodes may
		// be set.
		if (!TextUtil.isEmpty(to.getEndAddr())) {
			reserveEndText.setText(to.getEndAddr());
			searchDistance();
		}
	}

	@OnClick({
			R.id.shushiLayout,
			R.id.shangwuLayout,
			R.id.haohuaLayout,
			R.id.reserveStartPlaceLayout,
			R.id.reserveEndPlaceLayout,
			R.id.hcBtn,
			R.id.reserveTimeLayout,
			R.id.reserveSubmitLayout,
			R.id.backLayout
	})
	public void onViewClick(View view) {
		// Dispatches the clicks bound by @OnClick.
		switch (view.getId()) {
		// Car type rows map to ids "1", "2" and "3".
		case R.id.shushiLayout:
			getTypeTask("1");
			break;
		case R.id.shangwuLayout:
			getTypeTask("2");
			break;
		case R.id.haohuaLayout:
			getTypeTask("3");
			break;

		// Address pickers use request codes 906 (start) and 907 (end), which onActivityResult
		// matches.
		case R.id.reserveStartPlaceLayout:
			Intent reserveStartIntent = new Intent(OrderConfirmActivity.this, ReserveStartPlaceActivity.class);
			reserveStartIntent.putExtra("placeType", "start");
			this.startActivityForResult(reserveStartIntent, 906);
			break;
		case R.id.reserveEndPlaceLayout:
			Intent reserveEndIntent = new Intent(OrderConfirmActivity.this, ReserveEndPlaceActivity.class);
			reserveEndIntent.putExtra("placeType", "end");
			this.startActivityForResult(reserveEndIntent, 907);
			break;
		// Finishes this screen, then opens the wedding car screen.
		case R.id.hcBtn:
			// 跳转至婚车界面
			finish();
			Intent hcIntent = new Intent(OrderConfirmActivity.this, MarriageActivity.class);
			startActivity(hcIntent);
			break;

		// The time picker uses request code 905.
		case R.id.reserveTimeLayout:
			Intent selectDialogIntent = new Intent(OrderConfirmActivity.this, SelectTimeDialogActivity.class);
			startActivityForResult(selectDialogIntent, 905);
			break;
		// Submission needs the network, a reservation time in reserve mode, and non-empty start
		// and end texts.
		case R.id.reserveSubmitLayout:
			if (!myApp.isNetworkAvailable()) {
				myApp.displayToast(getResources().getString(R.string.no_network));
				return;
			}
			if (reserve && CommMethod.isEmpty(reserveTimeStr)) {
				myApp.displayToast("请输入时间");
			} else {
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
				if (!CommMethod.isEmpty(start) && !CommMethod.isEmpty(end)) {
					TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
					if (reserve) {
						taxiOrder.setUseTime(reserveTimeStr);
					}
					// The shown price text must parse as a double, e.g. "35.5" or "0"; it becomes
					// the order price.
					String price = showPrice.getText().toString();
					taxiOrder.setPrice(Double.parseDouble(price));
					taxiOrder.setType(carType);
					taxiOrder.setCarTypeId(carTypeId);
					this.submitOrder(taxiOrder);
				}
			}
			break;
		case R.id.backLayout:
			finish();
			break;
		}
	}

	/**
	 * Updates pricing for the chosen type, then refetches that type's details; the reply replaces
	 * myApp's car type list with that single entry.
	 */
	public void getTypeTask(String carType) {
		selectCarType(carType);
		this.carTypeId = carType;
		if (NetworkUtils.isAvailableByPing())
			mDisposables.add(RetrofitService.getCarType(GetCarListTask.getCarTypeUrl(carTypeId, myApp)).subscribe(mCarType, mRequestError));
		else {
			Toast.makeText(OrderConfirmActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Once a route distance exists, a new forecast is requested for this type; otherwise the
	 * cached list and prices are shown again.
	 */
	public void selectCarType(String typeid) {
		this.carTypeId = typeid;
		if (distance > 0) {
			if (reserve && CommMethod.isEmpty(reserveTimeStr)) {
				myApp.displayToast("请输入时间");
			} else {
                Log.d("XXW", "distance-->" + distance + "--carTypeId--->" + carTypeId + "--reserve--" +
						reserve);
				countPriceFromUrl(distance + "", carTypeId, reserveTimeStr);
				Log.d("XXW", "预约->" + distance + "---" + carTypeId + "----" + reserveTimeStr);

			}
		} else {
			showPrice(Integer.parseInt(carTypeId));
		}
	}

	/**
	 * Every message first closes the progress dialog, including ones that match no case; it always
	 * returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case WHAT_NEW_LOCATION: {
			if (this.myApp.getCurLocation() != null) {
				this.mapAnimateTo(this.myApp.getCurLocation().getLatitude(),
						this.myApp.getCurLocation().getLongitude(), BAIDU_MAP_DEFAULT_ZOOM_LEVEL,
						MAP_ANIMATION_DEFAULT_DURATION);
			}
			break;
		}
		// Labels the three car type rows for the ids present, then refreshes the price display for
		// the current type.
		case LOAD_CAR_TYPE: {
			List<CarType> carTypeList = myApp.getCarTypeList();
			if (carTypeList != null && carTypeList.size() > 0) {
				for (CarType carType : carTypeList) {
					switch (carType.getId()) {
					case 1:
						shushi.setText("舒适性");
						break;
					case 2:
						shangwu.setText("商务型");
						break;
					case 3:
						haohua.setText("豪华型");
						break;
					}
				}
				showPrice(Integer.parseInt(carTypeId));
			}
			break;
		}
		// 预估价格已返回
		case 1072: {
			// The forecast is shown only if car type data is loaded; otherwise it appears later,
			// when LOAD_CAR_TYPE calls showPrice with the stored countPrice.
			System.out.println("handler COUNT_PRICE:" + countPrice);
			if (countPrice != null) {
				List<CarType> carTypeList = myApp.getCarTypeList();
				if ((carTypeList != null) && (carTypeList.size() > 0)) {
					Log.d("XXW", "cartype-->" + carTypeId);
					showPrice(Integer.parseInt(carTypeId));

				}
			}
			break;
		}
		// 下单成功
		case 4001: {
			// Order placed: a destination with name, latitude and longitude all present is passed
			// to myApp as an "endAddr" address. The screen then switches to the waiting screen,
			// with isRealOrder "1" when the reservation time row is hidden and "0" otherwise.
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();

			String endAddr = taxiOrder.getEndAddr();
			String endlatiStr = taxiOrder.getEndLat();
			String endlongtiStr = taxiOrder.getEndLng();

			if (!(CommMethod.isEmpty(endAddr) || CommMethod.isEmpty(endlatiStr) ||
					CommMethod.isEmpty(endlongtiStr))) {

				AddressInfo addressInfo = new AddressInfo();

				addressInfo.setLati(endlatiStr);
				addressInfo.setLongi(endlongtiStr);
				addressInfo.setName(endAddr);
				addressInfo.setType("endAddr");

				myApp.compareLocalAddressForName(addressInfo);
			}
			finish();
			Intent i = new Intent(this, OrderWaitingActivity.class);
			String s = reserveTimeLayout.getVisibility() == View.GONE ? "1" : "0";
			Bundle bundle = new Bundle();
			bundle.putString("isRealOrder", s);
			i.putExtras(bundle);
			startActivity(i);

			break;
		}
		// 请求失败
		case 4003: {
			// Posted by mRequestError and by "error" replies.
			myApp.displayToast("请求失败。");
			break;
		}
		// 城市未开通
		case 10000: {
			myApp.displayToast("该城市暂未开通服务");
			break;
		}
		// 登录失败
		case 20010: {
			myApp.displayToast("登录失败。");
			break;
		}
		// 有未完成订单
		case 20013: {
			// Another order is still open; the dialog leads to it using the current order's id and
			// status.
			TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
			showDialogNoFinish(taxiOrder.getOrderId(), taxiOrder.getStatus());
			break;
		}
		}
		return false;
	}

	/**
	 * Holds the Retrofit subscriptions; clear in onDestroy disposes them, so their callbacks stop
	 * after the activity is gone.
	 */
	private final CompositeDisposable mDisposables = new CompositeDisposable();

	/**
	 * Any failed request, or an exception thrown inside a success consumer, is reported to the
	 * user through code 4003.
	 */
	Consumer<Throwable> mRequestError = new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) throws Exception {
			throwable.printStackTrace();
			handler.sendEmptyMessage(4003);
		}
	};

	/**
	 * A reply of "error" posts 4003. A non-empty JSON object becomes the single entry of myApp's
	 * car type list and posts LOAD_CAR_TYPE. An empty object leaves msg.what at 0, which only
	 * closes the progress dialog.
	 */
	Consumer<ResponseBody> mCarType = new Consumer<ResponseBody>() {
		@Override
		public void accept(ResponseBody body) throws Exception {
			// The body can be read only once, so it is read into a string first.
			String responseStr = body.string().trim();
			Message msg = handler.obtainMessage();

			if (responseStr.equals("error")) {
				msg.what = 4003;
			} else {
				JSONObject jsonObject = new JSONObject(responseStr);
				if (jsonObject.length() > 0) {
					List<CarType> mCarTypeList = new ArrayList<>();
					CarType ct = new CarType(jsonObject);
					mCarTypeList.add(ct);
					myApp.setCarTypeList(mCarTypeList);
					msg.what = LOAD_CAR_TYPE;
				}
			}
			handler.sendMessage(msg);
		}
	};


	/**
	 * Special replies map to 4003, 20010 and 10000. Any other reply is split on commas as total,
	 * coupon, reduction and order count, e.g. "35.5,5,2,3" gives countPrice "35.5", couponPrice
	 * "5" and beforeDerateFee "2". A reply with fewer than four fields throws, and RxJava routes
	 * that to mRequestError.
	 */
	Consumer<ResponseBody> mForecastPrice = new Consumer<ResponseBody>() {
		@Override
		public void accept(ResponseBody responseBody) throws Exception {
			String responseStr = responseBody.string().trim();
			Message msg = handler.obtainMessage();
			if (responseStr.equals("error")) {
				msg.what = 4003;
			} else if (responseStr.equals("login_error")) {
				msg.what = 20010;
			} else if (responseStr.equals("waring_city_notopen")) {
				msg.what = 10000;
			} else {
				String[] countStr = responseStr.split(",");
				String totalPrice = countStr[0];

				String couponPrice = countStr[1];

				String beforeDerateFee = countStr[2];
				String orderCount = countStr[3];

				setCountPrice(totalPrice);
				setCouponPrice(couponPrice);
				setBeforeDerateFee(beforeDerateFee);
				msg.what = 1072;
			}
			handler.sendMessage(msg);
		}
	};

	public String getBeforeDerateFee() {
		return beforeDerateFee;
	}

	public void setBeforeDerateFee(String beforeDerateFee) {
		this.beforeDerateFee = beforeDerateFee;
	}

	/**
	 * Disposes the pending requests and releases the map view and route search.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDisposables.clear();
		mMapView.onDestroy();
		mRoutePlanSearch.destroy();
	}

	/**
	 * These setters are how the forecast consumer stores its parsed fields.
	 */
	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}

	/**
	 * Lets other code that holds this activity post result codes to handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Request codes: 906 start picker, 907 end picker, 905 time picker, 1073 car type choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		// RESULT_OK makes searchDistance use myApp's start city; the other codes keep the data
		// Intent so that searchDistance can pick the city by address source.
		if (requestCode == 906) {
			if (resultCode == RESULT_OK) {
				startdefualte = true;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				searchDistance();
			} else if (resultCode == START_HISTORY) {
				startdefualte = false;
				Log.d("XXW", "START_HISTORY");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				historyIntent = data;
				searchDistance();
			} else if (resultCode == CURRENT) {
				startdefualte = false;

				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);

				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				currentIntent = data;
				searchDistance();
			} else if (resultCode == OTHER) {
				startdefualte = false;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
				otherIntent = data;
				// isOther records which side the "other" Intent belongs to (true for start, false
				// for end); getOtherPlan receives it as isStart.
				isOther = true;
				searchDistance();
			}
		} else if (requestCode == 907) {
			if (resultCode == RESULT_OK) {
				enddefualte = true;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());

				searchDistance();
			} else if (resultCode == END_HISTORY) {
				enddefualte = false;
				Log.d("XXW", "END_HISTORY");
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
				historyIntent = data;
				searchDistance();
			} else if (resultCode == OTHER) {
				enddefualte = false;
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				myApp.setCurTaxiOrder(taxiOrder);
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
				otherIntent = data;
				isOther = false;
				searchDistance();
			}
		} else if (requestCode == 905) {
			// A non-empty time is parsed and re-formatted as "yyyy-MM-dd HH:mm" for the forecast
			// and the order, while the text view shows CommMethod's display form.
			if (resultCode == RESULT_OK) {
				String reservetime = data.getStringExtra("reservetime");
				System.out.println("reservetime==" + reservetime);
				if (!CommMethod.isEmpty(reservetime)) {
					Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
					reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
					reserveTimeStr = reservetime;
					String dateStr = CommMethod.getDateStr(reserveDate);
					reserveTimeText.setText(dateStr);
				}
			}
		} else if (requestCode == 1073) {
			// A car type chosen elsewhere updates carTypeId and requests a new forecast using the
			// current distance.
			if (resultCode == RESULT_OK) {
				String carTypeId = data.getStringExtra("carTypeId");
				if (!CommMethod.isEmpty(carTypeId)) {
					this.carTypeId = carTypeId;
					if (reserve && CommMethod.isEmpty(reserveTimeStr)) {
						myApp.displayToast("请输入时间");
					} else {
						countPriceFromUrl(distance + "", carTypeId, reserveTimeStr);
					}
				}
			}
		}
	}

	/**
	 * The "type" extra chooses which node to rebuild: "start_History" sets stNode and
	 * "end_History" sets enNode, each with the city myApp finds for that history address.
	 */
	public PlanNode getHistoryPlan(TaxiOrder to) {
		String typeResult = historyIntent.getStringExtra("type");
		if (typeResult.equals("start_History")) {
			String startCity = myApp.getStartNewHistoryCity(to.getStartAddr());
			stNode = PlanNode.withCityNameAndPlaceName(startCity, to.getStartAddr());
			return stNode;
		} else if (typeResult.equals("end_History")) {
			String endCity = myApp.getEndNewHistoryCity(to.getEndAddr());
			enNode = PlanNode.withCityNameAndPlaceName(endCity, to.getEndAddr());
			return enNode;
		}
		return null;
	}

	/**
	 * Passed to getOtherPlan as isStart.
	 */
	boolean isOther;

	/**
	 * Works only by side effect on stNode or enNode and returns null on every path. Start types
	 * map "start_company" to the company city and "start_home" to the home city, with anything
	 * else using the other city; end types map "other" and "home" likewise, defaulting to the
	 * company city. Clearing otherIntent makes each picker result apply once.
	 */
	public PlanNode getOtherPlan(TaxiOrder to, boolean isStart) {
		String typeResult = otherIntent.getStringExtra("type");

		if (TextUtil.isEmpty(typeResult)) {
			return null;
		}
		if (isStart) {
			if (typeResult.equals("start_company")) {
				String startCity = myApp.getCompanyCity();
				stNode = PlanNode.withCityNameAndPlaceName(startCity, to.getStartAddr());
			} else if (typeResult.equals("start_home")) {
				String startCity = myApp.getHomeCity();
				stNode = PlanNode.withCityNameAndPlaceName(startCity, to.getStartAddr());
			} else {
				String startCity = myApp.getOtherCity();
				stNode = PlanNode.withCityNameAndPlaceName(startCity, to.getStartAddr());
			}
		} else if (typeResult.equals("other")) {
			String endCity = myApp.getOtherCity();
			enNode = PlanNode.withCityNameAndPlaceName(endCity, to.getEndAddr());
		} else if (typeResult.equals("home")) {
			String endCity = myApp.getHomeCity();
			enNode = PlanNode.withCityNameAndPlaceName(endCity, to.getEndAddr());
		} else {
			String endCity = myApp.getCompanyCity();
			enNode = PlanNode.withCityNameAndPlaceName(endCity, to.getEndAddr());
		}
		otherIntent = null;
		return null;
	}

	/**
	 * Later assignments override earlier ones, so order matters: the picker-source choices come
	 * first, then the RESULT_OK flags, then myApp's start and end cities unless the first or last
	 * address flags are set; those flags win last.
	 */
	private void searchDistance() {
		TaxiOrder to = myApp.getCurTaxiOrder();
		// Nodes are rebuilt when at least one address is present; the search below still needs
		// both.
		if (!TextUtils.isEmpty(to.getStartAddr()) || !TextUtils.isEmpty(to.getEndAddr())) {
			if (otherIntent != null) {
				Log.d("XXW", "EndIntent");
				getOtherPlan(to, isOther);
			}
			if (historyIntent != null) {
				Log.d("XXW", "HistoryIntent");
				getHistoryPlan(to);
				historyIntent = null;
			}

			if (currentIntent != null && currentIntent.getStringExtra("type").equals("current")) {
				stNode = PlanNode.withCityNameAndPlaceName(myApp.getCurLocation().getCity(), to.getStartAddr());
				currentIntent = null;
				Log.d("XXW", "currentIntent----->" + myApp.getCurLocation().getCity() + "----" + to
						.getStartAddr());
			}
			if (startdefualte) {
				stNode = PlanNode.withCityNameAndPlaceName(myApp.getStartCity(), to.getStartAddr());
				Log.d("XXW", "startdefualte----->" + myApp.getStartCity() + "----" + to.getStartAddr());
			}
			if (enddefualte) {
				enNode = PlanNode.withCityNameAndPlaceName(myApp.getEndCity(), to.getEndAddr());
				Log.d("XXW", "enddefualte----->" + myApp.getEndCity() + "----" + to.getEndAddr());
			}
			if (!TextUtil.isEmpty(myApp.getCurTaxiOrder().getStartAddr())) {
				if (!myApp.isFirstaddress()) {
					stNode = PlanNode.withCityNameAndPlaceName(myApp.getStartCity(), to.getStartAddr());
				}

			}
			if (!TextUtil.isEmpty(myApp.getCurTaxiOrder().getEndAddr())) {
				if (!myApp.isLastaddress()) {
					enNode = PlanNode.withCityNameAndPlaceName(myApp.getEndCity(), to.getEndAddr());
				}
			}

			// The first-address flag is consumed once: the start uses the current location's city
			// and address name, and that city becomes myApp's start city for later searches and
			// forecasts.
			if (myApp.isFirstaddress()) {
				myApp.setFirstaddress(false);
				stNode = PlanNode.withCityNameAndPlaceName(myApp.getCurLocation().getCity(),
						myApp.getCurAddressInfo().getName());
				myApp.setStartCity(myApp.getCurLocation().getCity());
			}
			if (myApp.isLastaddress()) {
				myApp.setLastaddress(false);
				enNode = PlanNode.withCityNameAndPlaceName(myApp.getEndCity(), to.getEndAddr());
			}
		}

		// The search runs only with both endpoints; its result arrives in routePlanResultlistener.
		if (mRoutePlanSearch != null && enNode != null && stNode != null) {
			try {
				mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		// The submit button gets its active background only when both addresses are filled in.
		if (!(TextUtils.isEmpty(reserveStartText.getText()) || TextUtils.isEmpty(reserveEndText.getText()))) {
			reserveSubmitLayout.setBackgroundResource(R.drawable.rect_green_conner_layout_selector);
		}

		// 地图进入前台
		mMapView.onResume();
		// Resumes the map and location layer, and resets the driver-display flag read by initView.
		mBaiduMap.setMyLocationEnabled(true);
		myApp.setIsShowCarNumber(false);
	}

	/**
	 * A hidden reservation row marks the order as real-time, so the forecast omits ordertime; once
	 * set, forecast stays true for this activity instance.
	 */
	private void countPriceFromUrl(String distance, String carTypeId, String reserveTimeStr) {
		// 隐藏预约时间时按实时订单计算，不传预约时间
		if (reserveTimeLayout.getVisibility() == View.GONE) {
			forecast = true;
		}

		if(NetworkUtils.isAvailableByPing())
			mDisposables.add(RetrofitService.getForecastPrice(getForeCastPrice(distance, "b", carTypeId, reserveTimeStr)).subscribe(mForecastPrice, mRequestError));
		else {
			Toast.makeText(OrderConfirmActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	boolean forecast = false;

	/**
	 * Builds the forecast form, including the passenger's phone number and password from myApp.
	 * The city is myApp's start city when set, otherwise the current location's city; useMinute
	 * comes from the last driving route.
	 */
	public HashMap<String, String> getForeCastPrice(String distance, String orderType, String carTypeId, String
			reserveTimeStr) {

		HashMap<String, String> formParams = new HashMap<>();
		Passenger curPassenger = myApp.getCurPassenger();
		formParams.put("distance", distance);
		formParams.put("carTypeId", carTypeId);
		formParams.put("minuteTime", useMinute + "");
		formParams.put("phoneNum", curPassenger.getPhoneNum());
		formParams.put("password", curPassenger.getPassword());
		if (!forecast) {
			formParams.put("ordertime", reserveTimeStr);
		}
		BDLocation loc = this.myApp.getCurLocation();

		if (!TextUtils.isEmpty(this.myApp.getStartCity())) {
			formParams.put("city", this.myApp.getStartCity());
		} else {
			formParams.put("city", loc.getCity());
		}
		formParams.put("orderType", orderType);

		return formParams;
	}

	/**
	 * Requires a start address. The progress dialog it shows is closed by the next handler
	 * message, and NewOrderTask gets "1" for a real-time order or "0" for a reservation, matching
	 * the visibility of the time row.
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
			myApp.displayToast("当前无位置信息，请先定位。");
		} else {
			showProgressDialog();
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			String s = reserveTimeLayout.getVisibility() == View.GONE ? "1" : "0";
			NewOrderTask noTask = new NewOrderTask(OrderConfirmActivity.this);
			noTask.setRealOrder(s);
			thread = new Thread(noTask);
			thread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the map and turns off its location layer until onResume.
		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * Zooms first when zoom is positive, then animates to the target over nDuration ms; exceptions
	 * are only printed.
	 */
	public void mapAnimateTo(double latitude, double longitude, int zoom, int nDuration) {
		try {
			if (zoom > 0) {
				MapStatusUpdate msuZoom = MapStatusUpdateFactory.zoomTo(zoom);
				if (this.mBaiduMap != null) {
					this.mBaiduMap.animateMapStatus(msuZoom);
				}
			}
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder build = new MapStatus.Builder();

			MapStatus ms1 = build.zoom(zoom).target(ll).build();
			MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms1);
			if (this.mBaiduMap != null) {
				this.mBaiduMap.animateMapStatus(u1, nDuration);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the car type with the given id and fills in the fare formula and description. A
	 * positive total is shown with "#.0", e.g. 35 gives "35.0" and 0.5 gives ".5"; coupon 5 and
	 * reduction 2 give "优惠劵已抵扣5.0元，已减免2.0元". A total of 0 or less shows "0" and leaves the coupon
	 * text as it was.
	 */
	private void showPrice(int carTypeId) {

		List<CarType> carTypeList = myApp.getCarTypeList();
		if (carTypeList != null && carTypeList.size() > 0) {
			for (CarType carType : carTypeList) {
				if (carType.getId() == carTypeId) {
					Log.d("XXW", "carType.getBaseKm():" + carType.getBaseKm() +
							"countPrice:" + countPrice + "--minuteprice--" + carType.getMinutePrice());
					String priceDetailStr = carType.getBcBasePrice() + "元 +公里*"+ carType.getBcKmPrice()
							+ "+分钟*" + carType.getMinutePrice() + "+公里*" +
							carType.getNightPrice() + "元 \n(" + ((carType.getBaseKm() != null) ?
							("起步公里" + carType.getBaseKm() + " ") : "") + "夜间服务费"
							+ carType.getNightStart() + "-" + carType.getNightEnd() + ")";
					System.out.println("priceDetailStr:" + priceDetailStr);
					priceDetail.setText(priceDetailStr);
					description.setText(carType.getDescription());

					double totalPrice = 0;
					double couponDouble = 0;
					double beforeDerateFeeDouble = 0;
					if (countPrice != null) {
						totalPrice = Double.parseDouble(countPrice);
					} if (couponPrice != null) {
						couponDouble = Double.parseDouble(couponPrice);
					}
					if (beforeDerateFee != null) {
						beforeDerateFeeDouble = Double.parseDouble(beforeDerateFee);
					}

					if (totalPrice > 0) {
						DecimalFormat df = new DecimalFormat("#.0");
						showPrice.setText(df.format(totalPrice));
						String couponDerateFeeStr = "";
						if (couponDouble > 0) {
							couponDerateFeeStr = "优惠劵已抵扣" + df.format(couponDouble) + "元";
						}
						if (beforeDerateFeeDouble > 0) {
							if (couponDerateFeeStr.length() > 0) {
								couponDerateFeeStr = couponDerateFeeStr + "，";
							}
							couponDerateFeeStr = couponDerateFeeStr + "已减免" + df.format(beforeDerateFeeDouble) +
									"元";
						}
						if (couponDerateFeeStr.length() > 0) {
							couponTv.setText(couponDerateFeeStr);
						}
					} else {
						showPrice.setText(0 + "");
					}
					// Remembers the matched type's name; the loop stops at the first match.
					carTypeName = carType.getName();
					break;
				}
			}

			// Marks the selected row's icon for ids 1 to 3; other ids leave the icons unchanged.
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
			}
		}
	}

	/**
	 * Shows the default drawable first, then any drawable the loader returns at once. A null
	 * return keeps the default, and the CallbackImpl wrapping the view is what the loader receives
	 * for the load.
	 */
	private void loadImage(ImageView imageView, String loadImagePath, int defaultPath) {
		try {
			imageView.setImageResource(defaultPath);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(loadImagePath, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 混淆信息
	 *
	 * @param str
	 * @param type
	 *            0 屏蔽字符串起始一个字符;1屏蔽字符串第一个字母
	 * @return
	 */
	private String mosaicInf(String str, int type) {
		// An empty string is returned unchanged. Type 0 replaces the first character, e.g. "A123"
		// becomes "X123". Any other type replaces the first ASCII letter with "**", and a string
		// without one stays as it is.
		if (str.length() >= 1) {
			if (type == 0) {
				String t = str.substring(1, str.length());
				str = "X" + t;
			} else {
				str = str.replaceFirst("[a-zA-Z]", "**");
			}
		}
		return str;
	}

	/**
	 * The dialog is shown before its content view is set, then filled from dialog_msg. Close goes
	 * to order details when status equals the FINISHED value as a string, otherwise to
	 * OrderGetOnActivity, and finishes this screen either way.
	 */
	private void showDialogNoFinish(String orderId, String status) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_msg);
		TextView messageTv = window.findViewById(R.id.messageTv);
		messageTv.setText("您有未完成订单，请先完成该订单。");
		Button closeBtn = window.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (status.equals(CommEnum.OrderStatus.FINISHED.getVauleInt() + "")) {
					Intent intent = new Intent(OrderConfirmActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					finish();
				} else {
					Intent i = new Intent(OrderConfirmActivity.this, OrderGetOnActivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
					finish();
				}
			}
		});
	}
}
