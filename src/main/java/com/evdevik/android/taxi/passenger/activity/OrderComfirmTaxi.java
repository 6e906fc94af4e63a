/*
 * Shows a taxi order's start, end, driving route, distance and estimated price on a map screen,
 * and lets the passenger submit it. The order lives in the application object's current TaxiOrder,
 * which the place pickers, this screen and the background tasks all read and write. Choosing a
 * start or end reruns a driving route search, and its asynchronous result sets the distance, draws
 * the route and starts a price task. Price figures are read from fields set through the public
 * setters when message 1072 is handled. handleMessage maps the other message codes to navigation,
 * toasts or an unfinished-order dialog, and the map view and route search follow the activity
 * lifecycle.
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
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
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

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * 确认订单信息页面
 */


public class OrderComfirmTaxi extends Activity implements Constant,Handler.Callback{
    private TextView tvTitle;                                   //页面标题
    /**
     * Created in onCreate on the main thread with this activity as callback, so every message
     * posted to it, including those posted through getHandler, runs handleMessage on the UI
     * thread.
     */
    private Handler handler ;                                   //初始化handler监听
    private AsyncImageLoader loader = AsyncImageLoader.getInstance(); //独立图片加载
    private TextView showPrice;                                 //预估价格界面显示

    private TextView couponTv;//优惠券或后台减免的钱
    private TextView priceDetail;//显示价格详情
    private LinearLayout couponLayout;
    private ImageView lineImage;//价格明细中间的那条竖线
    private TextView description;//优惠描述
    private LinearLayout peakPeriodMultipleLayout;//高峰期加倍指数显示布局
    private TextView peakPeriodMultipleTv;//高峰期加倍指数

    /**
     * Kept as a numeric string; message 1072 parses it and adds it to beforeDerateFee to form the
     * discount total.
     */
    private String couponPrice;//优惠券或后台减免的钱

    private String beforeDerateFee;//优惠前价格

    /**
     * Parsed in message 1072: a positive value shows the multiple, zero or less hides it, and null
     * leaves its layout as it was.
     */
    private String peakPeriodMultiple;//实时高峰期加倍指数

	private CircularImage infoCarIcon;
    private TextView carNumberTV;                               //车牌信息显示UI
    private LinearLayout carNumberLayout;                       //车牌布局显示

    private LinearLayout backLayout;                             //返回按钮

    private LinearLayout reserveEndPlaceLayout;
    private LinearLayout reserveStartPlaceLayout;
    private LinearLayout reserveSubmitLayout;                   //提交订单
    private TextView reserveStartText;                          //出发地
    private TextView reserveEndText;                            //目的地
    private TextView showDistance;                              //公里数
    private TextView reserveTimeText;                           //预约时间

    /**
     * Stored in the yyyy-MM-dd HH:mm pattern after the time picker returns.
     */
    private String reserveTimeStr;                              //预定时间字符串
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private TextView driverPhoneTv;//司机手机号
    private TextView driverNameTv;//司机姓名

    /**
     * Route distance in kilometres, taken from the first driving route (metres divided by 1000)
     * and passed as a string to the price task.
     */
    private double distance;

    /**
     * Message code that handleMessage treats as a request to centre the map on the current
     * location; onCreate posts it once.
     */
    private static final int WHAT_NEW_LOCATION = 107;

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private RoutePlanSearch mRoutePlanSearch;
    private DrivingRouteOverlay routeOverlay;

    private int useSecond;

    private MyApp myApp;

    /**
     * Mode value for mosaicInf; any other mode, such as the 1 that onCreate passes, masks the
     * first ASCII letter instead.
     */
    private static final int NORMAL = 0;
    /**
     * Zoom level used when centring the map on the current location.
     */
    private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;

    /**
     * Estimated price as a numeric string; the 1072 branch of handleMessage does nothing while it
     * is null.
     */
    private String countPrice;
    /**
     * Animation length in milliseconds for mapAnimateTo.
     */
    private final int MAP_ANIMATION_DEFAULT_DURATION = 300;

    /**
     * Car type id written into every submitted order and used for price requests started from
     * route results.
     */
    private String carTypeId = "10";

    View view;

    public String getPeakPeriodMultiple() {
        return peakPeriodMultiple;
    }

    public void setPeakPeriodMultiple(String peakPeriodMultiple) {
        this.peakPeriodMultiple = peakPeriodMultiple;
    }

    public String getBeforeDerateFee() {
        return beforeDerateFee;
    }

    public void setBeforeDerateFee(String beforeDerateFee) {
        this.beforeDerateFee = beforeDerateFee;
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

    /**
     * Returns the UI-thread handler so code outside this activity can post messages that
     * handleMessage processes.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_comfirm_taxi);

        // myApp must be set before findViews, which reads the current order and address from it.
        myApp = (MyApp) getApplication();
        handler = new Handler(this);
	
	    
        mMapView = (MapView) findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();

		//初始化搜索模块，注册事件监听
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// The listener is registered before findViews because findViews ends with searchDistance,
		// whose result arrives only through this listener.
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);

        findViews();
        setListeners();

	    
				//获取输入方式的实例
		manager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

        // The show-car-number flag is read here and cleared in onResume, so driver details appear
        // only on a creation that follows a caller setting it.
        if(myApp.getIsShowCarNumber() == false){
			System.out.println("carNumberLayout");
            carNumberLayout.setVisibility(View.GONE);
        }else{
			System.out.println("carNumberTVgetIsShowCarNumber");
            carNumberLayout.setVisibility(View.VISIBLE);

            //现在正在执行的订单的司机的车牌号
            carNumberTV = (TextView)findViewById(R.id.carNumberTV);
            driverPhoneTv = (TextView)findViewById(R.id.driverPhoneTv);
            driverNameTv = (TextView)findViewById(R.id.driverNameTv);

            // This branch requires the current order to carry a driver; its car code is shown
            // through mosaicInf in mode 1, so AB123 displays as **B123.
            TaxiOrder to = myApp.getCurTaxiOrder();
            Driver driver = to.getDriver();
            String carNumber = driver.getCarCode();

            driverNameTv.setText(driver.getDriverNameFirst());
            carNumberTV.setText(mosaicInf(carNumber,1));
            driverPhoneTv.setText(driver.getTel());
            // Scores 1 to 5 show that many leading stars; any other score leaves the stars as the
            // layout declares them.
            int score = driver.getScore();
            switch(score){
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
                default:
                    break;
            }

        }
		// Posted rather than run directly, so the map centring happens after onCreate returns,
		// through handleMessage on the main thread.
		handler.sendEmptyMessage(WHAT_NEW_LOCATION);//定位
    }


    InputMethodManager manager;//输入方式

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity touch events arrive here only when no view consumed them; a press-down then
		// hides the soft keyboard of the focused view, if it has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& OrderComfirmTaxi.this.getCurrentFocus() != null
				&& OrderComfirmTaxi.this.getCurrentFocus().getWindowToken() != null) {
			//隐藏键盘
			manager.hideSoftInputFromWindow(OrderComfirmTaxi.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

    /**
     * 初始化View子控件
     */
    private void findViews(){
        // Looks up the views, fills in the order's start and end, and ends by starting a route
        // search, so myApp and mRoutePlanSearch must already be set.
        tvTitle = (TextView)findViewById(R.id.title);
        tvTitle.setText("信息确认");
        backLayout = (LinearLayout)findViewById(R.id.backLayout);
        reserveEndPlaceLayout = (LinearLayout)findViewById(R.id.reserveEndPlaceLayout);
        reserveStartPlaceLayout = (LinearLayout)findViewById(R.id.reserveStartPlaceLayout);
        reserveSubmitLayout = (LinearLayout)findViewById(R.id.reserveSubmitLayout);
        carNumberLayout = (LinearLayout)findViewById(R.id.carNumberLy);
        reserveStartText = (TextView)findViewById(R.id.reserveStartText);
        reserveEndText = (TextView)findViewById(R.id.reserveEndText);
        showDistance = (TextView)findViewById(R.id.showDistance);
        reserveTimeText = (TextView)findViewById(R.id.reserveTimeText);
        showPrice = (TextView)findViewById(R.id.showPrice);

        couponTv = (TextView)findViewById(R.id.couponTv);
        priceDetail = (TextView)findViewById(R.id.priceDetail);
        description = (TextView)findViewById(R.id.description);

        star1 = (ImageView)findViewById(R.id.star1);
        star2 = (ImageView)findViewById(R.id.star2);
        star3 = (ImageView)findViewById(R.id.star3);
        star4 = (ImageView)findViewById(R.id.star4);
        star5 = (ImageView)findViewById(R.id.star5);

        peakPeriodMultipleTv = (TextView)findViewById(R.id.peakPeriodMultipleTv);
        peakPeriodMultipleLayout = (LinearLayout)findViewById(R.id.peakPeriodMultipleLayout);
        couponLayout = (LinearLayout)findViewById(R.id.couponLayout);
        lineImage = (ImageView)findViewById(R.id.lineImage);

        TaxiOrder order = myApp.getCurTaxiOrder();
	
	    infoCarIcon = (CircularImage) findViewById(R.id.infoCarIcon);
	
	    // The photo URL is the api_http_url resource, then /driver_photo/, then the driver's photo
	    // profile name; without a driver the layout's own image stays.
	    if (order.getDriver() != null) {
		    String apiHttpUrl = getResources().getString(R.string.api_http_url);
		    String currentTaxiIcon = apiHttpUrl + "/driver_photo/"+myApp.getCurTaxiOrder().getDriver().getPhotoProfile() ;
		    loadImage(infoCarIcon, currentTaxiIcon, R.drawable.tx);
	    }
	
	    // With no start address on the order, the current device address becomes the start, and
	    // its name, latitude and longitude are written back into the order so searchDistance and
	    // submission can use them.
	    if (order != null && !CommMethod.isEmpty(order.getStartAddr())) {
            reserveStartText.setText(order.getStartAddr());
        }else {
            AddressInfo curAddressInfo = myApp.getCurAddressInfo();
            if (curAddressInfo != null) {
            //用户当前位置地址
                reserveStartText.setText(curAddressInfo.getName());
                order.setStartAddr(curAddressInfo.getName());
                order.setStartLat(curAddressInfo.getLati());
                order.setStartLng(curAddressInfo.getLongi());
            }
        }

        if(!CommMethod.isEmpty(order.getEndAddr())){
            reserveEndText.setText(order.getEndAddr());
        }

        // Starts the asynchronous route search that fills in the distance and, through it, the
        // price.
        searchDistance();//距离
    }

    public void setListView(List<SuggestionResult.SuggestionInfo> list){

    }

    private void setListeners(){

        //提交订单
        reserveSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, start text, end text; the first failure shows a
                // toast and nothing is submitted.
                if (!myApp.isNetworkAvailable()) {
                    //请检查网络状况
                    myApp.displayToast(getResources().getString(R.string.no_network));
                } else {
                    String start = reserveStartText.getText().toString();
                    if (TextUtils.isEmpty(reserveStartText.getText())) {
                        //请输入出发地
                        myApp.displayToast("请输入出发地");
                    } else {
                        String end = reserveEndText.getText().toString();
                        if (TextUtils.isEmpty(reserveEndText.getText())) {
                            //请输入目的地
                            myApp.displayToast("请输入目的地");
                        } else {
                            if(!CommMethod.isEmpty(start)&&!CommMethod.isEmpty(end)){
                                TaxiOrder order = myApp.getCurTaxiOrder();
                                // The price sent is read back from the displayed text, so it must
                                // parse as a double; otherwise parseDouble throws
                                // NumberFormatException.
                                String price = showPrice.getText().toString();
                                order.setPrice(Double.parseDouble(price));
                                // Stamps the fixed car type and the taxi order type onto the
                                // shared order before the order task runs.
                                order.setCarTypeId(carTypeId);
                                order.setType(CommEnum.OrderType.TAXI.getVaule());
                                // a voice path left by an earlier voice order is not this order's
                                order.setVoicePath(null);
                                submitOrder(order);
                            }
                        }
                    }
                }
            }
        });

        //目的地
        reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both place pickers open the same activity, told apart by the placeType extra and
                // by the request code that onActivityResult checks.
                Intent i = new Intent(OrderComfirmTaxi.this, ReserveEndPlaceActivity.class);
				i.putExtra("placeType","end");
                startActivityForResult(i,HOME_OPTION.RESERVE_END_PLACE_SELECT);
            }
        });
        reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderComfirmTaxi.this, ReserveEndPlaceActivity.class);
                i.putExtra("placeType","start");
                startActivityForResult(i,HOME_OPTION.RESERVE_START_PLACE_SELECT);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderComfirmTaxi.this.finish();
            }
        });

    }

    /**
     * The dialog currently shown, or null; closeProgressDialog nulls it so repeated closes do
     * nothing.
     */
    ProgressDialog dialog = null;

    //dialog
    protected void showProgressDialog(){
        // Cancelable with the back key; besides handleMessage closing it on any message, a
        // 10-second timer closes it.
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        /*
         * 加载中最长等待10秒，超过时间则关闭加载框
         * */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("10秒没有回复，关闭loading");
                closeProgressDialog();
            }
        }, 10 * 1000);
    }

    protected void closeProgressDialog(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the progress dialog first, whatever its code, including the
        // location message posted from onCreate.
        closeProgressDialog();
        switch (msg.what) {

            // Centres the map on the last known location at zoom 16 over 300 ms; with no location
            // the map stays where it is.
            case WHAT_NEW_LOCATION:
                //将地图定位到当前位置
                if (myApp.getCurLocation() != null)
                    mapAnimateTo(myApp.getCurLocation().getLatitude(), myApp.getCurLocation().getLongitude(), BAIDU_MAP_DEFAULT_ZOOM_LEVEL,MAP_ANIMATION_DEFAULT_DURATION);
                break;
            // Shows the estimated price and, only when it is above zero, the discount and peak
            // rows. For example, couponPrice 5 and beforeDerateFee 3 give a discount of 8, which
            // is shown with its layout, and a multiple of 1.5 alongside it also shows the dividing
            // line.
            case 1072://价格
                if (countPrice != null) {
                    double tempPrice = Double.parseDouble(countPrice);

                    showPrice.setText(CommMethod.convertMoneyString(tempPrice, null));
                    double couponDoule = 0.0;//优惠总金额
                    // A price of zero or less still updates the price text but leaves the
                    // discount, peak and line views untouched.
                    if(tempPrice>0){
                        if (couponPrice != null) {
                            double couponPriceDouble = Double.parseDouble(couponPrice);
                            couponDoule = couponDoule + couponPriceDouble;//优惠券值
                        }

                        if(beforeDerateFee!=null){
                            double beforeDerateFeeDouble = Double.parseDouble(beforeDerateFee);
                            couponDoule = couponDoule + beforeDerateFeeDouble;//优惠前的价格减去价格（包含营销活动减免）
                        }

                        if (couponDoule>0) {
                            couponTv.setText(CommMethod.convertMoneyString(couponDoule, null));
                            couponLayout.setVisibility(View.VISIBLE);//打开优惠券减免布局
                        }else{
                            couponLayout.setVisibility(View.GONE);//关闭优惠券减免布局
                        }

                        double peakPeriodMultipleDouble = 0.0;
                        if (peakPeriodMultiple != null) {
                            peakPeriodMultipleDouble = Double.parseDouble(peakPeriodMultiple);
                            if (peakPeriodMultipleDouble>0) {
                                peakPeriodMultipleTv.setText(peakPeriodMultiple);
                                peakPeriodMultipleLayout.setVisibility(View.VISIBLE);//打开高峰期加倍指数显示布局
                            }
                            else{
                                peakPeriodMultipleLayout.setVisibility(View.GONE);//关闭高峰期加倍指数显示布局
                            }
                        }

                        // The line between the two rows is shown only when both a discount and a
                        // positive multiple are present; a null multiple counts as 0 here.
                        if(couponDoule>0&&peakPeriodMultipleDouble>0){

                            lineImage.setVisibility(View.VISIBLE);
                        }else{

                            lineImage.setVisibility(View.GONE);

                        }

                    }
                }
                break;

            // When the current order's end name and both end coordinates are non-empty, they go to
            // myApp as an endAddr AddressInfo; either way the screen then closes and opens the
            // waiting screen.
            case 4001:
                TaxiOrder taxiOrder = myApp.getCurTaxiOrder();

                String endAddr = taxiOrder.getEndAddr();
                String endlatiStr = taxiOrder.getEndLat();
                String endlongtiStr = taxiOrder.getEndLng();

                if(!CommMethod.isEmpty(endAddr)&&!CommMethod.isEmpty(endlatiStr)&&!CommMethod.isEmpty(endlongtiStr)){
                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.setLati(endlatiStr);
                    addressInfo.setLongi(endlongtiStr);
                    addressInfo.setName(endAddr);
                    addressInfo.setType("endAddr");
                    myApp.compareLocalAddressForName(addressInfo);
                }
                this.finish();
                Intent i = new Intent(this,OrderWaitingActivity.class);
                startActivity(i);

                break;

            // Messages 20010 and 4003 only show a toast, and the screen stays open for another
            // try.
            case 20010:
                myApp.displayToast("登录失败。");
                break;

            case 4003:
                myApp.displayToast("请求失败。");
                break;

            case 20013:
                // Opens the unfinished-order dialog for the order held in myApp; its status must
                // be non-null because the dialog compares it with equals.
                TaxiOrder order = myApp.getCurTaxiOrder();

                showDialogNoFinish(order.getOrderId(),order.getStatus());

                break;

        }
        // Returning false lets the Handler fall through to its own handleMessage, which on this
        // plain Handler does nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view and the route search created in onCreate.
        mMapView.onDestroy();
        mRoutePlanSearch.destroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        Log.d("TAXI_PASSENGER", "onActivityResult");
        // The pickers close with RESULT_OK or one of OrderComfirmActivity's codes for a history or
        // saved pick. 906 is the start picker, 907 the end picker, 905 the reservation time and
        // 1073 the car type.
        if(requestCode == HOME_OPTION.RESERVE_START_PLACE_SELECT){
            // Any result except cancel refreshes the start text from the current order and reruns
            // the route search, so the new start comes from the shared order, not from the
            // returned intent.
            if(resultCode != RESULT_CANCELED){
                reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
                searchDistance();
            }
        }else if(requestCode == HOME_OPTION.RESERVE_END_PLACE_SELECT){
            if(resultCode != RESULT_CANCELED){
                AddressInfo addressInfo = (AddressInfo)data.getSerializableExtra("selectAddressInfo");
                TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
                myApp.setCurTaxiOrder(taxiOrder);
                // The end text is taken from the shared order, then the route is searched again.
                reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
                searchDistance();
            }
        }else if(requestCode ==HOME_OPTION.RESERVE_TIME_SELECT){
            // -1 is RESULT_OK; a non-empty time is parsed and reformatted with the same pattern
            // for storage, while the label shows CommMethod.getDateStr's form of the date.
            if(resultCode == -1){

                String reservetime = data.getStringExtra("reservetime");
                System.out.println("reservetime=="+reservetime);
                if (!CommMethod.isEmpty(reservetime)) {
                    Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
                    reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
                    reserveTimeStr = reservetime;
                    String dateStr = CommMethod.getDateStr(reserveDate);
                    reserveTimeText.setText(dateStr);
                }

            }
        }else if(requestCode == 1073){
            // With a non-empty car type id, a new price is requested for the last route distance;
            // a distance of 12.345 is sent as the string 12.345.
            if(resultCode == -1){
                String carTypeId = data.getStringExtra("carTypeId");
                data.getStringExtra("carTypeName");
                if(!CommMethod.isEmpty(carTypeId)){

                    countPriceFromUrl(distance + "", carTypeId);

                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAXI_PASSENGER", "onResume");
        // The submit button switches to the green selector once both places are filled; nothing
        // here switches it back.
        if (!TextUtils.isEmpty(reserveStartText.getText())
                && !TextUtils.isEmpty(reserveEndText.getText()))
            reserveSubmitLayout.setBackgroundResource(R.drawable.rect_green_conner_layout_selector);
        mMapView.onResume();
        mBaiduMap.setMyLocationEnabled(true);
        // Clears the flag that onCreate read to decide whether to show driver details.
        myApp.setIsShowCarNumber(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: map rendering and the my-location display stop while paused.
        mMapView.onPause();
        mBaiduMap.setMyLocationEnabled(false);
    }

    Thread thread;
    /**
     * 通过util获取求得预估价格
     * @param dist
     * @param carTypeId
     */
    private void countPriceFromUrl(String dist, String carTypeId) {
        // thread is shared with submitOrder, so starting a price request interrupts a
        // still-running order thread and vice versa; only the latest task is left uninterrupted.
        if(thread!=null&&thread.isAlive()){
            thread.interrupt();
        }
        thread = new Thread(new CountPriceTask(this,dist, carTypeId,"OrderComfirmTaxi", "c"));
        thread.start();
    }

    public void submitOrder(TaxiOrder taxiOrder){
        System.out.println("------submitOrder-----");
        // An order without a start address is refused with a toast; otherwise the dialog appears
        // before the task starts, so any later handler message closes it.
        if(CommMethod.isEmpty(taxiOrder.getStartAddr())){
            myApp.displayToast("当前无位置信息，请先定位。");
        }else{
            showProgressDialog();

            if(thread!=null&&thread.isAlive()){
                thread.interrupt();
            }
            // The order argument is only checked for a start address; the task is given this
            // activity, not the order.
            thread = new Thread(new NewOrderTask(this));
            thread.start();
        }
    }

    /**
     * 查询距离
     */
    private void searchDistance(){
        // Needs an end address and start coordinates; otherwise no search starts, and distance and
        // price keep their old values.
        TaxiOrder order = myApp.getCurTaxiOrder();
        if(!TextUtils.isEmpty(order.getEndAddr())
                && !TextUtils.isEmpty(order.getStartLat()) && !TextUtils.isEmpty(order.getStartLng())){
            // When an end address and start coordinates exist, the start and end coordinates must
            // be numeric strings. These parses run outside the try block, so a non-numeric value
            // throws here.
            double startLati = Double.parseDouble(order.getStartLat());
            double startLongti = Double.parseDouble(order.getStartLng());
            PlanNode stNode = PlanNode.withLocation(new LatLng(startLati, startLongti));

            double endLati = Double.parseDouble(order.getEndLat());
            double endLongti = Double.parseDouble(order.getEndLng());
            LatLng endLocation = new LatLng(endLati, endLongti);
            PlanNode enNode = PlanNode.withLocation(endLocation);

            if (mRoutePlanSearch != null) {
                try {
                    // drivingSearch returns at once; the route arrives later in
                    // onGetDrivingRouteResult of routePlanResultlistener.
                    mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Only driving results are used; the walking and transit callbacks are empty.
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

            // Failed or empty searches are ignored, leaving the previous distance, route and price
            // on screen.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }

			if (mBaiduMap != null) {
                List<DrivingRouteLine> routeLines = result.getRouteLines();
                int j=1;
                for(DrivingRouteLine line:routeLines){
                    System.out.println("===="+j+++" title :"+line.getTitle()+" distance:"+line.getDistance());
                }
                // Uses the first route line: 12345 m and 1500 s display as 预估12.3公里，用时25分钟 and
                // send a distance of 12.345 to the price task.
                DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
				distance = drivingRouteLine.getDistance()/1000.0;
                DecimalFormat df=new DecimalFormat("#.0");

				showDistance.setText("预估"+df.format(distance)+"公里，用时"+drivingRouteLine.getDuration()/60+"分钟");

                countPriceFromUrl(distance + "", carTypeId);
                // Removing the old overlay first keeps a single route on the map when the places
                // change.
                if (routeOverlay != null)
                    routeOverlay.removeFromMap();
                //创建DrivingRouteOvelray实例
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                //获取路径规划数据,(以返回的第一条数据为例)
                //为DrivingRouteOverlay实例设置数据
                overlay.setData(drivingRouteLine);
                //在地图上绘制DrivingRouteOverlay
                overlay.addToMap();

                // Fits the map to the new route, replacing the location centring done after
                // onCreate.
                overlay.zoomToSpan();
            }

        }
    };

    /**
     * 地图定位
     * @param newLatitude
     * @param newLongitude
     * @param level
     * @param duration
     */
    public void mapAnimateTo(double newLatitude, double newLongitude, int level,int duration) {
        // A positive level first animates the zoom alone, then animates the target and zoom
        // together over duration milliseconds; a level of zero or less skips the first step but
        // still goes into the status. Exceptions are printed and swallowed.
        try {
            if (level > 0) {
                MapStatusUpdate zMap = MapStatusUpdateFactory.zoomTo(level);
                if (zMap != null && mBaiduMap != null) {
                    mBaiduMap.animateMapStatus(zMap);
                }
            }
            LatLng ll = new LatLng(newLatitude, newLongitude);
            MapStatus.Builder build = new MapStatus.Builder();
            MapStatus build2 = build.zoom(level).target(ll).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(build2);

            if (u != null && mBaiduMap != null) {
                mBaiduMap.animateMapStatus(u, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(ImageView imageView, String url, int defaultPic) {
        try {
            // The default picture is set first so the view shows something while loading; a
            // drawable the loader returns at once replaces it, and the callback is given the view.
            imageView.setImageResource(defaultPic);
            CallbackImpl callbackImpl = new CallbackImpl(imageView);
            Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
            if (cacheImage != null) {
                imageView.setImageDrawable(cacheImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String mosaicInf(String s, int type) {
        // A null string throws here, and an empty one is returned as is. Mode NORMAL turns AB123
        // into XB123; other modes replace the first ASCII letter with two asterisks, so AB123
        // becomes **B123, and leave a string without letters unchanged.
        if (s.length() >= 1) {
            if (type == NORMAL) {
                s = s.substring(1, s.length());
                s = "X"+ s;
            } else {
                s = s.replaceFirst("[a-zA-Z]", "**");
            }
        }
        return s;
    }

    private void showDialogNoFinish(final String orderId, final String status){
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // setContentView comes after show, so the dialog_msg layout replaces the content that show
        // installed, and the views are then looked up in that window.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置提示的layout
        window.setContentView(R.layout.dialog_msg);
        TextView messageTv = (TextView)window.findViewById(R.id.messageTv);
        messageTv.setText("您有未完成订单，请先完成该订单。");
        Button closeBtn = (Button)window.findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // A status equal to the FINISHED value as text opens the order detail, and any
                // other status opens the get-on screen; both pass the order id and close this
                // screen.
                if(status.equals(""+ CommEnum.OrderStatus.FINISHED.getVauleInt())){
                    Intent intent;
                    intent = new Intent(OrderComfirmTaxi.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }else {
                    Intent i = new Intent(OrderComfirmTaxi.this,OrderGetOnActivity.class);
                    i.putExtra("orderId",orderId);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

}
