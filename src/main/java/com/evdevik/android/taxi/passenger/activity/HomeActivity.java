/*
 * Runs the passenger home screen: a map with the user's position and nearby drivers, a left
 * slide-out menu, four service modes and a voice ordering path. onCreate builds the views and
 * location client and wires listeners. Location reports and map drags write the pickup point into
 * the shared MyApp object, then start reverse geocoding and a driver-list fetch, and showCar draws
 * MyApp's driver list as markers. Background tasks and threads post results to the Handler built
 * in onCreate, and handleMessage applies them to the UI. Events that other components leave in
 * MyApp or broadcast are acted on in onResume or in the receiver, which is registered only between
 * onResume and onPause.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.example.util.TextUtil;
import com.evdevik.android.socket.RenrenSocket;
import com.evdevik.android.socket.ThreadManager;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;
import com.evdevik.android.taxi.passenger.custom_views.ImageCycleView;
import com.evdevik.android.taxi.passenger.custom_views.MyIconCanves;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Advertisement;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.entity.Version;
import com.evdevik.android.taxi.passenger.im.ServiceIm;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.task.DesDecryptTask;
import com.evdevik.android.taxi.passenger.task.GetAdvertTask;
import com.evdevik.android.taxi.passenger.task.GetCarListTask;
import com.evdevik.android.taxi.passenger.task.JPushBindAccountTask;
import com.evdevik.android.taxi.passenger.task.UploadFileTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler built in onCreate delivers every posted message
 * to handleMessage on the main thread. Implements Constant so its constants, such as the
 * HOME_OPTION request codes and LOAD_MSG_COUNT_OK, can be used unqualified.
 */
public class HomeActivity extends BaseActivity implements Handler.Callback,Constant {
	public static final int SUCCEED = 1;
	private static final String LOGTAG = LogUtil.makeLogTag(HomeActivity.class);
	//广告图片加载配置
	public static DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logding_ad)
			.showImageForEmptyUri(R.drawable.ic_error)
			.showImageOnFail(R.drawable.ic_error)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new RoundedBitmapDisplayer(5))
			.cacheInMemory(true).cacheOnDisc(false).build();
	/**
	 * Application object, assigned first in onCreate. It holds the state shared with other
	 * screens: login, current passenger, location, pickup address, driver list, current order and
	 * pending events. Most methods here read it, so nothing that uses it may run before onCreate
	 * assigns it.
	 */
	private MyApp myApp;
	/**
	 * Built in onCreate with this activity as its callback. The nested AsyncTasks post their
	 * result codes through it, and getHandler exposes it to other classes.
	 */
	private Handler handler;
	//顶部的标题
	private TextView titleText;
	//百度地图定位相关
	private LocationClient mLocClient; 
	/**
	 * Created with the activity and registered with the LocationClient in initMyLocation, so it
	 * receives a report every scan period.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	//判断是否为第一次定位
	private volatile boolean isFristLocation = true;
	/**
	 * Mode handed to LocationClientOption in initMyLocation.
	 */
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	LocationClientOption option;
	/**
	 * Bubble above the user's marker, whose content is mPopView. setStartPlace and a tap on the
	 * user marker set it, a tap on a driver marker clears it, and the route-result callback hides
	 * and re-shows it when it is set.
	 */
	private InfoWindow mInfoWindow;  
	/**
	 * Bubble for the tapped driver, built by pointCar. Null means no driver bubble is open.
	 * clearCarListMarker hides and nulls it, and a tap on the user marker nulls it.
	 */
	private InfoWindow carInfoWindow;
	private InfoWindow carResponseWindow;
	/**
	 * Inflated once in findView and reused as the content of every user-location bubble.
	 */
	public View mPopView = null;
	private View carPopView = null;
	/**
	 * Inflated once in findView; the info* views are found inside it, and pointCar fills them for
	 * each tapped driver before it wraps this view in carInfoWindow.
	 */
	private View carInfoPopView = null;
	/**
	 * Reverse geocoder created in findView. Its results arrive in the listener set there, which
	 * names the pickup point.
	 */
	GeoCoder mSearch;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Current service mode, which always holds one of the CommEnum.OrderType values and starts as
	 * RENT to match the pre-checked zc_rb. It picks the marker icon in showCar, the bubble text
	 * and submit method in pointCar, and whether a map drag refreshes cars. In PINCHE mode it also
	 * forces a wait time of zero.
	 */
	private String orderType = CommEnum.OrderType.RENT.getVaule();
	private TextView infoOperate;
	private TextView infoName;
	private TextView infoCarNum;
	private ImageView infoStar1;
	private ImageView infoStar2;
	private ImageView infoStar3;
	private ImageView infoStar4;
	private ImageView infoStar5;
	
	private CircularImage infoCarIcon;
	/**
	 * Coordinate type asked of the location SDK. bd09ll is the Baidu map's latitude/longitude
	 * system, so the reported coordinates can go straight into LatLng for this map.
	 */
	private String tempcoor="bd09ll";
	BitmapDescriptor mCurrentMarker;
	/**
	 * Zoom used for the first map status in findView and passed to zoomBy in initMyLocation. The
	 * mode buttons later zoom to their own fixed levels.
	 */
	float curZoomLevel=17;
	BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.ding);
	/**
	 * Icon of the user's own marker, drawn by showMyLocation.
	 */
	BitmapDescriptor bdMyLocationBluePoint = BitmapDescriptorFactory
			.fromResource(R.drawable.blue_point);
	/**
	 * Driver icons, one per mode: showCar uses bdCarLocation for RENT, bdCarLocationTaxi for TAXI,
	 * and driver_man or driver_female for DRIVING_SERVICE depending on the driver's gender flag.
	 */
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);
	BitmapDescriptor bdCarLocationTaxi = BitmapDescriptorFactory
			.fromResource(R.drawable.car_taxi);
	BitmapDescriptor bdCarLocationDriving = BitmapDescriptorFactory
			.fromResource(R.drawable.driver_man);
	BitmapDescriptor bdCarLocationDrivingFemale = BitmapDescriptorFactory
			.fromResource(R.drawable.driver_female);
	
	//定位图标
	private Marker myLocationMarker; 
	//车图标
	private Marker carMarker; 
	/**
	 * Driver whose position GetDriverInfoByTerminalTask refreshes in place. backBeforeTaxiOrder
	 * resets it to null, and that task reads it without a null check.
	 */
	private Driver drawDriver;
	private LinearLayout bottemBtnlayout;
	private LinearLayout locationLayout;
	private LinearLayout callTaxiLayout;
	private LinearLayout reserveLayout;
	private ImageView voiceImage;
	private LinearLayout daijiaLayout;
	private LinearLayout pincheLayout;
	private LinearLayout chuzucheLayout;
	private LinearLayout closeVoiceLayout;
	private LinearLayout pointCarLayout;
	private Button location;
	private ImageView editAddress;
	float maxZoomLevel;
	float minZoomLevel;
	private int carInfoHeight;
	private int carInfoWidth;
	/**
	 * Timer made in checkWeihu that polls every 10 s. It is cancelled in onDestroy and on message
	 * 20012 once the service is reported open.
	 */
	private Timer timer;
	/**
	 * Default of 47, replaced in findView by the intrinsic height of the location drawable.
	 * Bubbles for the user marker are shifted up by this many screen pixels so they sit above the
	 * pin.
	 */
	private int bdMyLocationHeight=47;
	/**
	 * Default of 30, replaced in onCreate by the intrinsic height of the car_position drawable.
	 * pointCar lifts the driver bubble by this value minus 5 pixels.
	 */
	private int carLocationHeight=30;
	/**
	 * Default of 10, replaced in findView by one sixth of the location drawable's width, which is
	 * the horizontal shift for the user-marker bubble.
	 */
	private int bdMyLocationWidth=10;
	/**
	 * Markers that showCar added for the current driver list. It is null whenever no markers are
	 * tracked, and clearCarListMarker removes them from the map and nulls the list.
	 */
	public List<Marker> carMarkerList=null; 
	private TextView noticeTv;
	private LinearLayout ADLayout;
	private TextView AdContentText;
	private ImageView closeAdImage;
	private LinearLayout AdContentLayout;
	/**
	 * Id of the uploaded voice file, set through setAudioFileID and copied into the order by
	 * voiceOrderSubmit.
	 */
	private String audioFileID;
	private TextView shitingTv;
	private MediaPlayer mp;
	/**
	 * One progress dialog slot shared by showProgressDialog and showWaitDialog. Opening a new
	 * dialog overwrites the reference, and closeProgressDialog dismisses whatever the slot holds
	 * and then nulls it.
	 */
	private ProgressDialog dialog=null;
	/**
	 * Shared async loader used by all three image-loading helpers.
	 */
	private AsyncImageLoader loader=AsyncImageLoader.getInstance();
	private boolean isCallCar;
	private Version version;
	
	/**
	 * Set when the relocate button is tapped and cleared on the next location report.
	 */
	private boolean isClickLocation=false;
	//刷新地图周围车辆的扫描时间，单位S
	private int refreshLocalScan=5;
	//广播
	private BroadcastReceiver receiver;
	//左菜单
	private SlidingMenu slidingMenu=null;
	private LinearLayout leftLayout;
	private Button leftBtn;
	private LinearLayout rightLayout;
	private LinearLayout profileLayout;
	private LinearLayout walletLayout;
	private LinearLayout loginLayout;
	private LinearLayout setLayout;
	private TextView nameText;
	private TextView vipApplTxt;
	private TextView msgCountTv;
	private CircularImage myIconImgeView;
	
	private LinearLayout shareLayout;
	private LinearLayout msgLayout;
	
	private RadioButton zc_rb;
	private RadioButton pinche_rb;
	private RadioButton chuzhu_rb;
	private RadioButton daijia_rb;
	private TextView startAddressTv;
	private TextView daijiaTxt;
	private TextView yongcheTxt;
	private TextView waitMinuteTv;
	private TextView addressTv;
	private TextView taxiTv;
	private TableLayout zcLayout;
	private ImageView zcImage;
	private TextView zcTv;
	
	private TableLayout djLayout;
	private ImageView djImage;
	private TextView djTv;
	private TableLayout czcLayout;
	private ImageView czcImage;
	private TextView czcTv;
	private TableLayout pcLayout;
	private ImageView pcImage;
	private TextView pcTv;
	
	private RelativeLayout mapContainer;
	private ImageView curLocationImg;
	
	/**
	 * Tracks the slide-out menu through its open and close listeners, so the menu key in onKeyDown
	 * can toggle it.
	 */
	private boolean openLeftMenu;
	
	/**
	 * Called from onResume; it currently refreshes only the left menu.
	 */
	public void refreshHomeUI() {
		refreshLeftMenu();
	}

	private void log(String text){
		Log.e("HomeActivity", text);
	}
	/**
	 * Switches the menu between the login entry and the profile block. When logged in it shows the
	 * name and VIP badge, and it loads the avatar only when the icon path is non-empty. The views
	 * it uses are found in initSlidingMenu, so it must not run earlier. onResume and the 716
	 * message also call it.
	 */
	public void refreshLeftMenu() {
		log("refreshLeftMenu");
		if(myApp.isLogin()){
			loginLayout.setVisibility(View.GONE);
			// A logged-in state is taken to mean MyApp holds a passenger, as the name is read
			// without a null check.
			Passenger curPassenger = myApp.getCurPassenger();
			nameText.setText(curPassenger.getName());
			loginLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			profileLayout.setVisibility(View.VISIBLE);
			log("myApp.getCurPassenger().isVip()==="+curPassenger.isVip());
					
			setVipUI();
				
			log("myApp.getCurPassenger().isVip() curPassenger.getIconPath()==="+curPassenger.getIconPath());
			if(!TextUtil.isEmpty(curPassenger.getIconPath())){
				loadPic(curPassenger.getIconPath());
			}
		}else{
			loginLayout.setVisibility(View.VISIBLE);
			profileLayout.setVisibility(View.GONE);
		}
	}
	//加载图片
	public void loadPic(String path){
		// The server base URL from resources is joined directly to the relative path with no
		// separator added. For example base B and path "/icon/7.png" give B + "/icon/7.png", so
		// the path is expected to start with a slash.
		String url = getResources().getString(R.string.api_http_url);
		String imageUrl=url+path;
		loadImage(myIconImgeView,imageUrl,R.drawable.tx);
	}
	/**
	 * Shows the placeholder first, then asks the loader for the image. If a cached drawable comes
	 * back it replaces the placeholder at once; otherwise CallbackImpl receives the view for the
	 * later async delivery. Any exception is printed and the placeholder stays.
	 */
	private void loadImage(ImageView imageView,String url,int id){
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl=new CallbackImpl(imageView);
			@SuppressWarnings("deprecation")
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the left menu and attaches it to the activity's content. It finds all menu views and
	 * sets leftClickListener, which setListeners later attaches to the title buttons. onCreate
	 * therefore has to call it after findView and before setListeners.
	 */
	public void initSlidingMenu(){
		slidingMenu=new SlidingMenu(HomeActivity.this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE a swipe over the content does not open the menu; it opens only
		// through leftClickListener or the menu key.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.left_menu);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(HomeActivity.this, SlidingMenu.SLIDING_CONTENT);
		
		nameText=(TextView)slidingMenu.findViewById(R.id.nameText);
		vipApplTxt=(TextView)slidingMenu.findViewById(R.id.vipApplTxt);
		msgCountTv=(TextView)slidingMenu.findViewById(R.id.msgCountTv);
		profileLayout=(LinearLayout)slidingMenu.findViewById(R.id.profileLayout);
		walletLayout=(LinearLayout)slidingMenu.findViewById(R.id.walletLayout);
		msgLayout=(LinearLayout)slidingMenu.findViewById(R.id.msgLayout);
		shareLayout=(LinearLayout)slidingMenu.findViewById(R.id.shareLayout);
		setLayout=(LinearLayout)slidingMenu.findViewById(R.id.setLayout);
		useRecordLayout=(LinearLayout)slidingMenu.findViewById(R.id.useRecordLayout);		
		loginLayout=(LinearLayout)slidingMenu.findViewById(R.id.loginLayout);
		accountLayout=(LinearLayout)slidingMenu.findViewById(R.id.accountLayout);
		collectLayout=(LinearLayout)slidingMenu.findViewById(R.id.collectLayout);
		helpLayout=(LinearLayout)slidingMenu.findViewById(R.id.helpLayout);	
		couponLayout=(LinearLayout)slidingMenu.findViewById(R.id.couponLayout);
		shopLayout=(LinearLayout)slidingMenu.findViewById(R.id.shopLayout);
		myIconImgeView=(CircularImage)slidingMenu.findViewById(R.id.myIconImgeView);
		
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				openLeftMenu=true;
			}
		});
		
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				openLeftMenu=false;
			}
		});
		
		// Runs here so the menu shows the correct login state as soon as it exists; myApp and the
		// menu views are already set.
		refreshLeftMenu();
		leftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		};
	}  

	/**
	 * Loads an ad image asynchronously and sets it as the background of the given layout once the
	 * callback delivers a non-null drawable. A failed load leaves the old background.
	 */
	private void loadImage(String url,final LinearLayout views){
		Log.d("loadImageAD", url);
		try {
			loader.loadDrawable(url, 
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null) {
								Log.d("imageDrawable!=null", " ");
								views.setBackgroundDrawable(imageDrawable);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Re-shows the last driver bubble if one is stored.
     */
    private void showCarInfo(){
    	if (carInfoWindow!=null) {
    		mBaiduMap.showInfoWindow(carInfoWindow);	
		}
    }
	
	/**
	 * Finds the main views and inflates the three bubble layouts. It measures the location pin for
	 * bubble offsets, creates the route search, strips the map's built-in controls, centres on the
	 * last known point, and creates the geocoder with its result listener. It reads myApp, so
	 * onCreate must assign myApp first.
	 */
	public void findView(){
		titleText=(TextView)findViewById(R.id.title);
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		carPopView = super.getLayoutInflater().inflate(R.layout.popview_car, null);
		carInfoPopView = super.getLayoutInflater().inflate(R.layout.popview_car_address, null);
		
		infoName=(TextView)carInfoPopView.findViewById(R.id.infoName);
		infoCarNum=(TextView)carInfoPopView.findViewById(R.id.infoCarNum);
		infoOperate=(TextView)carInfoPopView.findViewById(R.id.infoOperate);
		infoStar1=(ImageView) carInfoPopView.findViewById(R.id.infoStar1);
		infoStar2=(ImageView) carInfoPopView.findViewById(R.id.infoStar2);
		infoStar3=(ImageView) carInfoPopView.findViewById(R.id.infoStar3);
		infoStar4=(ImageView) carInfoPopView.findViewById(R.id.infoStar4);
		infoStar5=(ImageView) carInfoPopView.findViewById(R.id.infoStar5);
		infoCarIcon=(CircularImage) carInfoPopView.findViewById(R.id.infoCarIcon);
		
		addressTv=(TextView)findViewById(R.id.addressTv);
		waitMinuteTv=(TextView)findViewById(R.id.waitMinuteTv);
		bottemBtnlayout=(LinearLayout)findViewById(R.id.bottem_btn_layout);
		locationLayout=(LinearLayout)findViewById(R.id.locationLayout);
		callTaxiLayout=(LinearLayout)findViewById(R.id.callTaxiLayout);
		reserveLayout=(LinearLayout)findViewById(R.id.reserveLayout);
		daijiaLayout=(LinearLayout)findViewById(R.id.daijiaLayout);
		pincheLayout=(LinearLayout)findViewById(R.id.pincheLayout);
		chuzucheLayout=(LinearLayout)findViewById(R.id.chuzucheLayout);
		editAddress=(ImageView)findViewById(R.id.editAddress);
		leftBtn=(Button)findViewById(R.id.leftBtn);
		leftLayout=(LinearLayout)findViewById(R.id.leftLayout);
		rightLayout=(LinearLayout)findViewById(R.id.rightLayout);
		mapContainer=(RelativeLayout)findViewById(R.id.mapContainer);
		
		ImageView myPositionImageView=new ImageView(HomeActivity.this);
		myPositionImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		myPositionImageView.setImageResource(R.drawable.ding);
		// Measuring an ImageView with the drawable gives its pixel size without drawing it. For
		// example a pin 60 px wide and 47 px high gives a bubble offset of 10 px left and 47 px
		// up.
		bdMyLocationHeight=myPositionImageView.getDrawable().getIntrinsicHeight();
		//取完整图形的1/6
		bdMyLocationWidth=myPositionImageView.getDrawable().getIntrinsicWidth()/6;
		
		noticeTv=(TextView)findViewById(R.id.noticeTv);
		ADLayout=(LinearLayout)findViewById(R.id.ADLayout);
		AdContentText=(TextView)findViewById(R.id.AdContentText);
		AdContentLayout=(LinearLayout)findViewById(R.id.AdContentLayout);
		closeAdImage=(ImageView)findViewById(R.id.closeAdImage);
		mMapView = (MapView)findViewById(R.id.bmapsView);
		
		// The result listener is a field initializer, so it already exists when this runs.
		// Driving-route results arrive there and set the wait minutes.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		 //设置带路线规划结果监听者
		mRoutePlanSearch.setOnGetRoutePlanResultListener(routePlanResultlistener);
		zc_rb=(RadioButton)findViewById(R.id.zc_rb);
		// Pre-checked so the radio group matches orderType's initial RENT value.
		zc_rb.setChecked(true);
		
		pinche_rb=(RadioButton)findViewById(R.id.pinche_rb);
		chuzhu_rb=(RadioButton)findViewById(R.id.chuzhu_rb);
		daijia_rb=(RadioButton)findViewById(R.id.daijia_rb);
		
		voiceImage=(ImageView)findViewById(R.id.voiceImage);
		
	    mBaiduMap = mMapView.getMap();  
	    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); 
	    maxZoomLevel = mBaiduMap.getMaxZoomLevel() ;   //最大的缩放等级
	    minZoomLevel = mBaiduMap.getMinZoomLevel() ;   //最小的缩放等级
	    // Hides every ZoomControls, RelativeLayout or ImageView child of the MapView, which
	    // removes the map's built-in overlays such as zoom buttons. The map surface itself is not
	    // one of these types and stays visible.
	    int count = mMapView.getChildCount();
	    for (int i = 0; i < count; i++) {//去掉百度地图一些固定元素
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof RelativeLayout|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	    
		// Centres on the last stored point only when both coordinates are positive. A stored (0,0)
		// or any negative coordinate leaves the map at its default status.
		LatLng defaultCenter=myApp.getLastLatiLongi();
		if(defaultCenter.latitude>0&&defaultCenter.longitude>0){
			//使用MapStatusUpdateFactory类创建一个MapStatusUpdate对象
			MapStatus mMapStatus = new MapStatus.Builder()
			.target(defaultCenter).zoom(curZoomLevel).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		
		
		startAddressTv=(TextView)findViewById(R.id.startAddressTv);		
		taxiTv=(TextView)findViewById(R.id.taxiTv);
		viewPager=(ImageCycleView)findViewById(R.id.viewPager);
		 // 初始化地址解析类  
		 
        mSearch = GeoCoder.newInstance();  
        OnGetGeoCoderResultListener getoCoderlistener = new OnGetGeoCoderResultListener() {  

            @Override  
            public void onGetGeoCodeResult(GeoCodeResult result) {  
            }  

            // On failure nothing changes. On success the POI list is stored in MyApp, and the POI
            // nearest the queried point becomes the pickup name in both the current AddressInfo
            // and the address text. When a driver list is present, a route search also starts to
            // update the wait minutes.
            @Override  
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  

                Log.d("TAXI_PASSENGER", "onGetReverseGeoCodeResult");  
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {  
                    //反地理编码出错  
                } else {  
                	//反地理编码成功  
                   List<PoiInfo> poiInfoList=result.getPoiList();
                   // Stored even when empty or null. The edit-address button opens the picker only
                   // when this list is non-null.
                   myApp.setPoiInfoList(poiInfoList);
                   
                   PoiInfo nearestInfo = null;
                   double nearestDistanct=0;
                   if (poiInfoList!=null && poiInfoList.size()>0) {
                	
	                   // Linear scan for the minimum distance, where only a strictly smaller
	                   // distance replaces the current best, so ties keep the earlier POI. For
	                   // example distances 120, 80, 80 select the second entry.
	                   for (PoiInfo info : poiInfoList) {
	                	   double distanct = CommMethod.getShortDistance(result.getLocation().longitude, 
	                			   result.getLocation().latitude, info.location.longitude, info.location.latitude);
	                	   System.out.println(info.name + " distanct:" + distanct);
	                	   if(nearestInfo == null) {
	                		   nearestInfo = info;
	                		   nearestDistanct =distanct;
	                	   }else {
	                		   if(distanct < nearestDistanct) {
	                			   nearestInfo = info;
	                			   nearestDistanct = distanct;
	                		   }
	                	   }
					   }
                   }
                   // With an empty or missing POI list the address text is cleared and the
                   // AddressInfo name is left as it was.
                   if(nearestInfo!=null) {
                	   System.out.println("nearestInfo:" + nearestInfo.name);
                	   AddressInfo addressInfo=myApp.getCurAddressInfo();
                	   if (addressInfo!=null) {
                		   addressInfo.setName(nearestInfo.name);
           			   }
           			   addressTv.setText(nearestInfo.name);
           			   if(myApp.getCurDriverList() != null && myApp.getCurDriverList().size() != 0) {
           				   searchDistance();
           			   }
                   }else {
                	   addressTv.setText("");
                   }
                }  

            }  
        };  
        mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);  
	}

	/**
	 * Gives other classes the Handler whose messages reach handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}


	/**
	 * Applies the zoom, turns off the map's built-in location layer because the user is drawn as
	 * an ordinary marker, then starts the location client. Finally it draws the last stored
	 * position so a marker appears before the first new report.
	 */
	private void initMyLocation(){
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(curZoomLevel)); // 设置缩放级别
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);    //是否打开GPS
		option.setLocationMode(mCurrentMode);      
		option.setCoorType(tempcoor);
		// The scan span is in milliseconds, so 5 s × 1000 gives 5000 ms between reports.
		option.setScanSpan(refreshLocalScan*1000);    //设置每5S进行刷新定位
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start(); 
		showMyLocation();
	}
	
	
	/**
	 * Replaces the user's blue-point marker at the location stored in MyApp, and does nothing if
	 * none is stored. Its z-index of 1000 sits below the drivers, whose z-index starts at 1001, so
	 * cars are drawn over it.
	 */
	private void showMyLocation(){
		BDLocation bl=myApp.getCurLocation();
		Log.e("TAXI_PASSENGER", "getCurLocation==null"+ (bl==null));
		if (bl!=null) {
			if (myLocationMarker != null) {
				myLocationMarker.remove();
			}
			LatLng llcarLocation = new LatLng(bl.getLatitude(), bl.getLongitude());
			OverlayOptions ooA = new MarkerOptions()
			.position(llcarLocation).icon(bdMyLocationBluePoint)
			.zIndex(1000).draggable(false);
			myLocationMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		}
	}
	
	/**
	 * Rebuilds the overlays: it sets the pickup bubble and text, fetches cars, then redraws the
	 * user marker.
	 */
	public void initOverlay() {
		setStartPlace();
		refreshCarList();
		showMyLocation();
	}
	/**
	 * Clears the old driver markers, resets the wait minutes to 0, and starts GetCarListTask on a
	 * new thread. The task gets the last stored point as strings, the caller tag and the current
	 * mode. Drawing happens later in showCar from MyApp's driver list, and no fetch starts when no
	 * point is stored.
	 */
	public void refreshCarList(){
		Log.d("TAXI_PASSENGER", "refreshCarList");
		clearCarListMarker();
		waitMinuteTv.setText("0");
		LatLng latlng = myApp.getLastLatiLongi();
		if (latlng!=null) {
			new Thread(new GetCarListTask(HomeActivity.this,
					latlng.latitude+"",
					latlng.longitude+"","HomeActivity",orderType)).start();
		}
	}
	// 清除覆盖物
	public void clearOverlay(View view) {
		// Removes every overlay, the user marker included. The View parameter is not used.
		mBaiduMap.clear();
	}
	// 重新添加覆盖物
	public void resetOverlay(View view) {
		// clearCarListMarker wipes the map, then initOverlay draws the pickup state and starts a
		// new fetch.
		clearCarListMarker();
		initOverlay();
	}
	
	/**
	 * Wires every click and map listener. It needs the views from findView and the
	 * leftClickListener from initSlidingMenu, so onCreate calls it after both. Most menu and order
	 * entries send a logged-out user to ActivityLogin instead.
	 */
	private void setListeners() {
		
		editAddress.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The POI list appears only after a reverse geocode has succeeded, so until then a
				// tap on the edit icon does nothing.
				if (myApp.getPoiInfoList()!=null) {
					Intent i = new Intent(HomeActivity.this,
							ReserveEndPlaceActivity.class);
					i.putExtra("fromHome", true);
					i.putExtra("placeType", "start");
					i.putExtra("orderType", orderType);
					startActivityForResult(i, HOME_OPTION.RESERVE_START_PLACE_SELECT);
				}
			}
		});
		
		voiceImage.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,
						OrderVoiceActivity.class);
				startActivity(i);
			}});
	    
		//拼车
		pincheLayout.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){
 					Intent i = new Intent(HomeActivity.this,
 							OrderPincheListActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}
 		});
		
		taxiTv.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				Intent i = new Intent(HomeActivity.this,
 							OrderComfirmTaxi.class);
 				startActivity(i);
 			}
 		});
		
		//代驾
		daijiaLayout.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){ 					
 					Intent i = new Intent(HomeActivity.this,
 							DrivingServiceComfirmActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}
 		});
		//租车
		zc_rb.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				zc_rb.setTextColor(getResources().getColor(R.color.white));
 	            pinche_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            chuzhu_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            daijia_rb.setTextColor(getResources().getColor(R.color.gray_color));		
 	            
 	            chuzucheLayout.setVisibility(View.GONE);
				callTaxiLayout.setVisibility(View.VISIBLE);
				reserveLayout.setVisibility(View.VISIBLE); 				
				daijiaLayout.setVisibility(View.GONE);
				pincheLayout.setVisibility(View.GONE);
 				
 				orderType=CommEnum.OrderType.RENT.getVaule();
 				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17f));
 				
 				refreshCarList();
 			}
 		});
		
		//拼车
		pinche_rb.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				zc_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            pinche_rb.setTextColor(getResources().getColor(R.color.white));
 	            chuzhu_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            daijia_rb.setTextColor(getResources().getColor(R.color.gray_color));				
 					
				chuzucheLayout.setVisibility(View.GONE);
 				callTaxiLayout.setVisibility(View.GONE);
 				reserveLayout.setVisibility(View.GONE); 				
 				daijiaLayout.setVisibility(View.GONE);
 				pincheLayout.setVisibility(View.VISIBLE);
 				
 				orderType=CommEnum.OrderType.PINCHE.getVaule();
 				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.5f));
 				
 				clearCarListMarker();
 			}
 		});
		
		//出租
		chuzhu_rb.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				zc_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            pinche_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            chuzhu_rb.setTextColor(getResources().getColor(R.color.white));
 	            daijia_rb.setTextColor(getResources().getColor(R.color.gray_color));				
 					
				chuzucheLayout.setVisibility(View.VISIBLE);
 				callTaxiLayout.setVisibility(View.GONE);
 				reserveLayout.setVisibility(View.GONE); 				
 				daijiaLayout.setVisibility(View.GONE);
 				pincheLayout.setVisibility(View.GONE);
 				
 				orderType=CommEnum.OrderType.TAXI.getVaule();
 				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16f));
 				refreshCarList();
 				clearCarListMarker();
 			}
 		});
		
		//代驾 
		daijia_rb.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				zc_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            pinche_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            chuzhu_rb.setTextColor(getResources().getColor(R.color.gray_color));
 	            daijia_rb.setTextColor(getResources().getColor(R.color.white));				
 					
				chuzucheLayout.setVisibility(View.GONE);
				callTaxiLayout.setVisibility(View.GONE);
				reserveLayout.setVisibility(View.GONE); 				
				daijiaLayout.setVisibility(View.VISIBLE);
				pincheLayout.setVisibility(View.GONE);
				
				orderType=CommEnum.OrderType.DRIVING_SERVICE.getVaule();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.8f));
				refreshCarList();
				clearCarListMarker();
 			}
 		});
		
		// Relocate button: it recentres on the stored location and refreshes drivers, then hides
		// itself. onMapStatusChangeStart shows it again as soon as the user moves the map.
		locationLayout.setOnClickListener(new View.OnClickListener() { 
			@Override 
 			public void onClick(View v) { 
				Log.d("TAXI_PASSENGER", "locationLayout");
 				isClickLocation=true;
 				animateMapCenter();
 				refreshCarList();
 				locationLayout.setVisibility(View.GONE);
 			} 
 		}); 
		// leftClickListener is null until initSlidingMenu sets it, so that method has to run
		// before this one.
		leftLayout.setOnClickListener(leftClickListener);
		leftBtn.setOnClickListener(leftClickListener);
		
		//我的账户
		rightLayout.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){ 					
 					Intent i = new Intent(HomeActivity.this,
 							MyAccountActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}
 		});
		
		//预约
	    reserveLayout.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) { 							
 				if(myApp.isLogin()){ 					
 					if(!myApp.isNetworkAvailable()){
 						myApp.displayToast(getResources().getString(R.string.no_network));
 					}else{
 						Intent i = new Intent(HomeActivity.this,
 								OrderComfirmActivity.class);
 						i.putExtra("isShowCarType", true);
 						i.putExtra("reserve", true);
 						startActivity(i);
 					}
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}
 		});
	    //打车
	    callTaxiLayout.setOnClickListener(new View.OnClickListener() {
 			@Override 
 			public void onClick(View v) { 							
 				if(myApp.isLogin()){ 					
 					if(!myApp.isNetworkAvailable()){
 						myApp.displayToast(getResources().getString(R.string.no_network));
 					}else{
 						setEndPlace(null);
 					}
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}
 		});
	    
	    shareLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){ 					
 					Intent i = new Intent(HomeActivity.this,
 							ShareInviteActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}});
	    setLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){ 					
 					Intent i = new Intent(HomeActivity.this,
 							MySettingActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}});
	    
	    useRecordLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){ 					
 					Intent i = new Intent(HomeActivity.this,
 							MyOrderHistoryListActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}});
	    loginLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				Intent i = new Intent(HomeActivity.this,
 						ActivityLogin.class);
 				startActivity(i);	
 			}});
	    
	    collectLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){
 					Intent i = new Intent(HomeActivity.this,
 	 						ActivityCollectList.class);
 					startActivityForResult(i, HOME_OPTION.REQUEST_CLOSE_COLLECTLIST_RESULT);
 				}else{    
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}});
	    accountLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){
 					Intent i = new Intent(HomeActivity.this,
 	 						WalletActivity.class);
 					startActivity(i);
 				}else {
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}
 			}});
	    walletLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){
 					Intent i = new Intent(HomeActivity.this,
 							RechargeActivity.class);
 					startActivity(i);
 				} else{
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}	
 			}});
	    msgLayout.setOnClickListener( new View.OnClickListener(){
 			@Override 
 			public void onClick(View v) {
 				if(myApp.isLogin()){
 					Intent i = new Intent(HomeActivity.this,
 							MessageListActivity.class);
 					startActivity(i);
 				} else{
 					Intent i = new Intent(HomeActivity.this,
 							ActivityLogin.class);
 					startActivity(i);
 				}	
 			}});
	    
	    // Logged-in users get MyIntegralActivity and others the login screen.
	    helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,
						myApp.isLogin() ? MyIntegralActivity.class : ActivityLogin.class);
				startActivity(i);
			}
		});
	    // The coupon entry is the only order-side menu item here without a login check.
	    couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,
						MyCoupon.class);
				startActivity(i);
			}
		});
	    shopLayout.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if(myApp.isLogin()){ 					
					Intent i = new Intent(HomeActivity.this, MBHome.class);
					startActivity(i);
				}else {
					Intent i = new Intent(HomeActivity.this,
							ActivityLogin.class);
					startActivity(i);
				}
			}
		});
	    
	    vipApplTxt.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				
				if(myApp.isLogin()){ 	
					if (myApp.getCurPassenger().isVip()) {
						Intent i = new Intent(HomeActivity.this, VipInfoActivity.class);						
						startActivity(i);
					}else {
						Intent i = new Intent(HomeActivity.this, ApplyVipActivity.class);						
						startActivity(i);
					}
				}else {
					Intent i = new Intent(HomeActivity.this,
							ActivityLogin.class);
					startActivity(i);
				}
			}
		});
	    
		    // 地图上标记的点击事件
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					Log.d("TAXI_PASSENGER", "setOnMarkerClickListener");
					if(marker == myLocationMarker) {						
						carInfoWindow = null;
						LatLng ll = marker.getPosition();						
						Point p = mBaiduMap.getProjection().toScreenLocation(ll);
						p.y=p.y-bdMyLocationHeight;
						System.out.println("====bdMyLocationWidth:"+bdMyLocationWidth);
						p.x=p.x-bdMyLocationWidth;
						LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
						 
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								Intent i = new Intent(HomeActivity.this,
										MyOptionLocationActivity.class);
								startActivityForResult(i, HOME_OPTION.OPTIONAL_MY_PLACE);
							}
						};
						mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}else if (marker == carMarker) {
						mBaiduMap.showInfoWindow(carResponseWindow);
					}else {
						mInfoWindow = null;
						pointCar(marker);
					}
					return true;
				}
			});
			// 对地图的状态的改变的监听
			BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener =  new BaiduMap.OnMapStatusChangeListener() {  
				@Override
				public void onMapStatusChangeStart(MapStatus arg0) {

					if (!isFristLocation) {
						locationLayout.setVisibility(View.VISIBLE);
						mBaiduMap.hideInfoWindow();
					}
				}
				@Override
				public void onMapStatusChange(MapStatus arg0) {
					Log.d("TAXI_PASSENGER", "onMapStatusChange");
				}
		  
				@Override
				public void onMapStatusChangeFinish(MapStatus arg0) {  
	                   Log.d("TAXI_PASSENGER", "onMapStatusChangeFinish");  
	                   if (isFristLocation) {
	                	   return; // before the first fix the map shows the SDK's default place, not the user's
	                   }
	                   // With network, the map centre replaces the pickup in MyApp as a new
	                   // AddressInfo with no name. The geocoder callback later writes the nearest
	                   // POI name into that same object. Cars refresh except in PINCHE mode.
	                   // Without network only a toast appears.
	                   if (myApp.isNetworkAvailable()) {
	                	   LatLng center = mBaiduMap.getMapStatus().target;
						   AddressInfo addressInfo=new AddressInfo();
						   addressInfo.setLati(center.latitude+"");
						   addressInfo.setLongi(center.longitude+"");
						   myApp.setCurAddressInfo(addressInfo); 
						   myApp.setLastLatiLongi(center.latitude, center.longitude);
						   log("center.latitude===="+center.latitude +"|center.longitude=="+center.longitude);
	                	   // 反地理编码查询  
	                       ReverseGeoCodeOption reverseGeoCodeOptionnew=new ReverseGeoCodeOption();
	                       reverseGeoCodeOptionnew.location(center);
	                       mSearch.reverseGeoCode(reverseGeoCodeOptionnew);  
	                      
	                       if (!orderType.equals(CommEnum.OrderType.PINCHE.getVaule())) {
	                    	   refreshCarList();
	                       }
	                       
	                   }else {
	                	   setNoNetWorkStartPlace();	
	                   }
				} 
		    };  
			mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);
			// A tap on empty map closes any bubble. Returning false on a POI tap leaves that tap
			// to the map.
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					return false;
				}
				@Override
				public void onMapClick(LatLng arg0) {
					mBaiduMap.hideInfoWindow();	
				}
			});
			
			closeAdImage.setOnClickListener(new View.OnClickListener(){
				@Override 
				public void onClick(View v) {
					ADLayout.setVisibility(View.GONE);
				}});
			
			// Opens the ad's link with ACTION_VIEW; nothing happens if no ad or no link is stored.
			AdContentLayout.setOnClickListener(new View.OnClickListener(){
				@Override 
				public void onClick(View v) {
					Advertisement ad=myApp.getAdvertisement();
					if (ad!=null && ad.getAdHttp()!=null) {
						Uri uri = Uri.parse(ad.getAdHttp()); 
					    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					    startActivity(it); 
					}
				}});
	}
	
	/**
	 * Closes the menu after a 470 ms delay on a new main-thread Handler.
	 */
	public void delayCloseLeftMenu(){
		new Handler().postDelayed(new Runnable(){
		    @Override
		    public void run()
		    {
		  	  slidingMenu.showContent();
		    }
		}, 470);
	}
	
	/**
	 * Finds the driver whose stored coordinates exactly equal the tapped marker's, which works
	 * because showCar built each marker from those same double values. The first match wins. It
	 * then fills the bubble, loads the photo and opens a clickable bubble above the marker. With
	 * no match nothing is shown.
	 */
	public void pointCar(Marker marker) {
		Log.d("TAXI_PASSENGER", "pointCar"+ marker.getPosition().latitude+"|"+ marker.getPosition().longitude);
		Driver car = null;
		List<Driver> carList = myApp.getCurDriverList();
		Log.d("TAXI_PASSENGER", "carList=="+ carList);
		if (carList!=null) {
			int j = carList.size();
			for (int i = 0; i < j; i++) {
				Driver tempCar=carList.get(i);
				Log.d("TAXI_PASSENGER", "tempCar=="+ tempCar.getLati()+"|"+tempCar.getLongi());
				if (tempCar.getLati()==marker.getPosition().latitude&&tempCar.getLongi()==marker.getPosition().longitude) {
					car=tempCar;
					break;
				}
			}
		}
		Log.d("TAXI_PASSENGER", "tag car driver=="+ car);
		if (car!=null) {
			infoName.setText(car.getDriverNameFirst()+"  "+car.getSucOrderCount()+"单");
			// mosaicInf with type 1 masks the first Latin letter of the plate, and the brand
			// follows when present.
			infoCarNum.setText(mosaicInf(car.getCarCode(),1)+" "+(car.getBrandName()!=null?car.getBrandName():""));
			if (orderType.equals(CommEnum.OrderType.RENT.getVaule())) {
				infoOperate.setText("我要\n专车");
			}else if (orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())) {
				// In driving service the plate line is replaced by years of driving.
				infoCarNum.setText("驾龄"+car.getJialing()+"年");
				infoOperate.setText("找他\n代驾");
			}else if (orderType.equals(CommEnum.OrderType.TAXI.getVaule())) {
				infoOperate.setText("请他\n接送");
			}
			// Scores 1 to 5 show that many stars. A null or out-of-range score leaves the stars as
			// the last driver left them.
			if (car.getScore()!=null) {
				switch (car.getScore()) {
				case 1:
					infoStar1.setVisibility(View.VISIBLE);
					infoStar2.setVisibility(View.GONE);
					infoStar3.setVisibility(View.GONE);
					infoStar4.setVisibility(View.GONE);
					infoStar5.setVisibility(View.GONE);
					break;
				case 2:
					infoStar1.setVisibility(View.VISIBLE);
					infoStar2.setVisibility(View.VISIBLE);
					infoStar3.setVisibility(View.GONE);
					infoStar4.setVisibility(View.GONE);
					infoStar5.setVisibility(View.GONE);
					break;
				case 3:
					infoStar1.setVisibility(View.VISIBLE);
					infoStar2.setVisibility(View.VISIBLE);
					infoStar3.setVisibility(View.VISIBLE);
					infoStar4.setVisibility(View.GONE);
					infoStar5.setVisibility(View.GONE);
					break;
				case 4:
					infoStar1.setVisibility(View.VISIBLE);
					infoStar2.setVisibility(View.VISIBLE);
					infoStar3.setVisibility(View.VISIBLE);
					infoStar4.setVisibility(View.VISIBLE);
					infoStar5.setVisibility(View.GONE);
					break;
				case 5:
					infoStar1.setVisibility(View.VISIBLE);
					infoStar2.setVisibility(View.VISIBLE);
					infoStar3.setVisibility(View.VISIBLE);
					infoStar4.setVisibility(View.VISIBLE);
					infoStar5.setVisibility(View.VISIBLE);	
					break;

				default:
					break;
				}
			}
			String url = getResources().getString(R.string.api_http_url);
			// Photo URL is the server base + "/driver_photo/" + the driver's photo file name.
			String imageUrl = url + "/driver_photo/" + car.getPhotoProfile();
			loadImage(infoCarIcon,imageUrl,R.drawable.tx);
			
			mBaiduMap.hideInfoWindow();

			// The bubble anchor is lifted by the car icon height minus 5 px. For example a 30 px
			// icon puts it 25 px above the marker point.
			Point p = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());

			p.y=p.y-(carLocationHeight-5);
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			final Driver clickCar=car;
			// A bubble tap places an order only when logged in and no order is active, meaning the
			// order or its operation id is null. It picks the submit method by mode, and PINCHE
			// has none.
			InfoWindow.OnInfoWindowClickListener carlistener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					if(myApp.isLogin()){
						if(myApp.getCurTaxiOrder()==null||myApp.getCurTaxiOrder().getOperationId()==null){
							myApp.setIsShowCarNumber(true);
							if (orderType.equals(CommEnum.OrderType.RENT.getVaule())) {
								submitOrderZc();
							}else if (orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())) {
								submitOrderDj();
							}else if (orderType.equals(CommEnum.OrderType.TAXI.getVaule())) {
								submitOrderTaxi();
							}
						}						
					}else {
						Intent i = new Intent(HomeActivity.this, ActivityLogin.class);
						startActivity(i);
					}
				}

				// Resets the app's current order and then fills the order MyApp returns, so MyApp
				// is expected to supply one after the reset.
				private void submitOrderDj() {
					myApp.setCurTaxiOrder(null);
					TaxiOrder curOrder=myApp.getCurTaxiOrder();
					
					curOrder.setDriver(clickCar);
					curOrder.setType(CommEnum.OrderType.DRIVING_SERVICE.getVaule());
					Intent i = new Intent(HomeActivity.this,
							DrivingServiceComfirmActivity.class);
					startActivity(i);
				}
				
				// Takes the pickup from the current AddressInfo when there is one, attaches the
				// tapped driver, and leaves the destination empty for the confirmation screen.
				private void submitOrderZc() {
					myApp.setCurTaxiOrder(null);
					TaxiOrder curOrder=myApp.getCurTaxiOrder();
					AddressInfo addressInfo=myApp.getCurAddressInfo();
					if (addressInfo!=null) {
						curOrder.setStartAddr(addressInfo.getName());
						curOrder.setStartLat(addressInfo.getLati()+"");
	  					curOrder.setStartLng(addressInfo.getLongi()+"");
					}
					curOrder.setDriver(clickCar);
					curOrder.setType(CommEnum.OrderType.RENT.getVaule());
					curOrder.setEndAddr("");
					Intent i = new Intent(HomeActivity.this,
							OrderComfirmActivity.class);
					startActivity(i);
				}
				
				// Unlike the RENT variant, this reads the current AddressInfo without a check, so
				// a pickup must already be stored.
				private void submitOrderTaxi() {
					myApp.setCurTaxiOrder(null);
					TaxiOrder curOrder=myApp.getCurTaxiOrder();
					
					curOrder.setStartAddr(myApp.getCurAddressInfo().getName());
					curOrder.setStartLat(myApp.getCurAddressInfo().getLati()+"");
					curOrder.setStartLng(myApp.getCurAddressInfo().getLongi()+"");
					curOrder.setDriver(clickCar);
					curOrder.setType(CommEnum.OrderType.TAXI.getVaule());
					curOrder.setEndAddr("");
					Intent i = new Intent(HomeActivity.this,
							OrderComfirmTaxi.class);
					startActivity(i);
				}
			};
			
			carInfoWindow = new InfoWindow(carInfoPopView, llInfo, carlistener);		
			mBaiduMap.showInfoWindow(carInfoWindow);
		} 
	}
	/**
	 * 脱敏
	 * @param carCode
	 * @param type
	 * @return
	 */
	private String mosaicInf(String carCode,int type){
		// carCode must be non-null; an empty string is returned unchanged. Type 0 replaces the
		// first character with X, and any other type replaces the first Latin letter with two
		// asterisks. For example "AB123" becomes "XB123" with type 0 and "**B123" with type 1.
		if (carCode.length()>=1) {
			if (type == 0) {
				carCode = carCode.substring(1, carCode.length());
				carCode = "X" + carCode;
			}else {
				carCode = carCode.replaceFirst("[a-zA-Z]", "**");
			}
		}
		return carCode;
	}
	
	// 返回当前位置定位点
	public void animateMapCenter(){
		// Moves the map to the stored location at once and also animates to it, then
		// reverse-geocodes that point for the address text. The move also fires the map-drag
		// finish callback, which resets the pickup and refreshes cars. With no stored location
		// nothing happens.
		Log.d("TAXI_PASSENGER", "animateMapCenter");
		if (myApp.getCurLocation()!=null) {
					
			LatLng ll = new LatLng(myApp.getCurLocation().getLatitude(),
					myApp.getCurLocation().getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			mBaiduMap.setMapStatus(u);
			 // 反地理编码查询  
            ReverseGeoCodeOption reverseGeoCodeOptionnew=new ReverseGeoCodeOption();
            reverseGeoCodeOptionnew.location(ll);
            mSearch.reverseGeoCode(reverseGeoCodeOptionnew);  
		}
	}
	
	// 在地图上显示周围的车辆
	public void showCar(){
		// Draws one marker per driver in MyApp's list with the icon for the current mode, and
		// keeps them in a new carMarkerList. Z-indexes start at 1001 and rise by one per driver,
		// so all sit above the user marker and later drivers draw on top. An empty or missing list
		// clears the map instead.
		Log.d("TAXI_PASSENGER", "showCar");
		int zIndex=1001;
		if (myApp.getCurDriverList()!=null&&myApp.getCurDriverList().size()>0) {
			carMarkerList=null;
			carMarkerList=new LinkedList<Marker>();
			BitmapDescriptor tempBitmap=bdCarLocation;
			if (orderType.equals(CommEnum.OrderType.RENT.getVaule())) {
				tempBitmap=bdCarLocation;
			}else if (orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())) {
				tempBitmap=bdCarLocationDriving;
			}else if (orderType.equals(CommEnum.OrderType.TAXI.getVaule())) {
				tempBitmap=bdCarLocationTaxi;
			}
			int j=myApp.getCurDriverList().size();
			for (int i = 0; i < j; i++) {
				Driver driver=(Driver)myApp.getCurDriverList().get(i);
				LatLng llcarLocation = new LatLng(driver.getLati(), driver.getLongi());
				BitmapDescriptor driverBitmap=tempBitmap;
				// A true gender flag selects the female icon, and only in driving-service mode.
				if (orderType.equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())&&driver.isGender()) {
					driverBitmap=bdCarLocationDrivingFemale;
				}
				OverlayOptions ooA = new MarkerOptions()
				.position(llcarLocation).icon(driverBitmap)
				.zIndex(zIndex+i).draggable(false);
				Log.d("TAXI_PASSENGER", "add a car name=="+driver.getDriverName());
				Marker newMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				carMarkerList.add(newMarker);
			}
		}else {
			clearCarListMarker();
		}
	}
	
	/**
	 * Hides an open driver bubble, removes and forgets the tracked markers, and resets the wait
	 * minutes. It then clears the whole map, which also removes the user marker, so showMyLocation
	 * redraws it last.
	 */
	public void clearCarListMarker(){
		if (carInfoWindow!=null) {
			mBaiduMap.hideInfoWindow();
			carInfoWindow=null;
		}
		if (carMarkerList!=null&&carMarkerList.size()>0) {
			System.out.println("clearCarListMarker carMarkerList.size()=="+carMarkerList.size());
			for (Marker carMarkerItem : carMarkerList) {
				carMarkerItem.remove();
			}
			carMarkerList.clear();
		}else {
			System.out.println("clearCarListMarker carMarkerList.size()==0");
		}
		carMarkerList=null;
		waitMinuteTv.setText("0");
		mBaiduMap.clear();
		showMyLocation();
	}
	
	public void clearCar(){
		mBaiduMap.clear();
	}
	
	/**
	 * Pairs with onResume: the receiver registered there is unregistered here, and MyApp is told
	 * the home screen is no longer in front.
	 */
	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "home onPause");
		super.onPause();
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		myApp.setHomeActivity(false);
	}
	
	/**
	 * Resumes the map and menu, re-registers the receiver, and acts on events MyApp stored while
	 * the screen was away. Each event is taken once by nulling it before handling. Then, when
	 * logged in, it binds the push registration id and loads the unread count, may show the VIP
	 * prompt, and reloads order history.
	 */
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "home onResume");
		super.onResume();
		mMapView.onResume();
		refreshHomeUI();
		registerReceiver();
		String cancelOrderId=myApp.getCancelOrderId();
		Log.d("TAXI_PASSENGER", "home onResume cancelOrderId:"+cancelOrderId);
		// The cancel id is cleared even when there is no current order, so the cancel screen opens
		// at most once per stored id.
		if (cancelOrderId!=null) {
			TaxiOrder curOrder=myApp.getCurTaxiOrder();
			if (curOrder!=null) {
				Intent i = new Intent(HomeActivity.this,
						DriverCancelOrderActivity.class);
				startActivityForResult(i, HOME_OPTION.REQUEST_DRIVER_CANCEL_ORDER);
			}
			myApp.setCancelOrderId(null);
		}
		
		myApp.setHomeActivity(true);
		String receiveDriverResponse=myApp.getReceiveDriverResponse();
		if (receiveDriverResponse!=null&&receiveDriverResponse.length()>0) {
			// Cleared before parsing, so a malformed JSON payload is dropped instead of being
			// parsed again on every resume.
			myApp.setReceiveDriverResponse(null);
			try {
				TaxiOrder order=new TaxiOrder(new JSONObject(receiveDriverResponse));
				Intent i;
				// Driving-service orders open the detail screen by id; other types open the
				// boarding screen with the whole order.
				if (order.getType().equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())) {
					i = new Intent(HomeActivity.this,OrderDetailActivity.class);
					i.putExtra("orderId", order.getOrderId());
				}else {
					i = new Intent(HomeActivity.this,OrderGetOnActivity.class);
					i.putExtra("taxiOrder", order);
				}
				startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String driverCancelOrder=myApp.getDriverCancel();
		if (driverCancelOrder!=null&&driverCancelOrder.length()>0) {
			myApp.setDriverCancel(null);
			try {
				TaxiOrder order=new TaxiOrder(new JSONObject(driverCancelOrder));
				showDialogOrderInfo("司机取消订单。", order.getOrderId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String payOrder=myApp.getPayOrder();
		if (payOrder!=null&&payOrder.length()>0) {
			myApp.setPayOrder(null);
			try {
				TaxiOrder order=new TaxiOrder(new JSONObject(payOrder));
				// Pay type "C" means the driver took cash, so only an info dialog appears.
				// Otherwise the checkout screen opens with the price as a string, for example 23.5
				// → "23.5".
				if (order.getPayType()!=null&&order.getPayType().equals("C")) {
					showDialogOrderInfo("司机已现金收款。", order.getOrderId());
				}else {
					// 跳转到收银台
					Intent i = new Intent(HomeActivity.this,
							WallectPayWayActivity.class);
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
		// This id is not cleared here, so the dialog reappears on each resume while MyApp keeps
		// it.
		String noFinishOrderId=myApp.getNoFinishOrderId();
		if (noFinishOrderId!=null&&noFinishOrderId.length()>0) {
			showDialogOrderInfo("您有未完成订单。", noFinishOrderId);
		}
		
		System.out.println("myApp.isLogin():"+myApp.isLogin());
		String registrationID=JPushInterface.getRegistrationID(getApplicationContext());
		Log.d("TAG",registrationID);
		System.out.println("=======registrationID:"+registrationID);
		System.out.println("=======myApp.isLogin():"+myApp.isLogin());
		if(registrationID!=null&& myApp.isLogin()){
			new Thread(new JPushBindAccountTask(this, registrationID)).start();
		}
		
		if (myApp.isLogin()) {
			getNoReadMsgCount();
		}
		
		Passenger passenger=myApp.getCurPassenger();
		// The VIP prompt is shown to non-VIP passengers once, because the flag is turned off right
		// after.
		if (passenger!=null&&!passenger.isVip()&&myApp.isShowIndexAdvert()) {
			showDialogVip();
			myApp.setShowIndexAdvert(false);
		}
		
		/**
		 * 获得历史订单列表
		 */
		new GetOrderList().execute();
	}
	
	/**
	 * Only driving results are used. The first route's duration in seconds is turned into whole
	 * minutes with a floor of 1, for example 250 s → 4 and 40 s → 0 → 1. PINCHE mode forces 0.
	 */
	OnGetRoutePlanResultListener routePlanResultlistener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
			
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
			
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return ;
			}
			
			List<DrivingRouteLine> routeLineList = result.getRouteLines();
			int i=1;
			for(DrivingRouteLine line : routeLineList) {
				System.out.println("====" + i++ + " title :" + line.getTitle() + " distance:" + line.getDistance());
			}
			// A NO_ERROR result is expected to carry at least one route, since index 0 is read
			// directly.
			DrivingRouteLine route = result.getRouteLines().get(0);
			
			int waitTime = route.getDuration()/60;
			waitTime = waitTime > 0 ? waitTime:1;
			if (orderType.equals(CommEnum.OrderType.PINCHE.getVaule())) {
				waitTime=0;
			}
			waitMinuteTv.setText(waitTime+"");
			if(mInfoWindow!=null){
				mBaiduMap.hideInfoWindow();
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			
		}
		
	};
	
	/**
	 * Stops location updates and polling and releases both searches and the map. Nulling mMapView
	 * makes any late location callback return at its first check.
	 */
	@Override
	protected void onDestroy() {
		mLocClient.stop();
		if (timer != null) {
			timer.cancel();
		}
		
		mSearch.destroy();
		mRoutePlanSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * Lets the city-not-served toast appear only on the first 701 message of this activity
	 * instance.
	 */
	boolean showCityService=true;
	
	@Override
	public boolean handleMessage(Message msg) {
		System.out.println("handleMessage"+msg);
		switch (msg.what) {
		// After the toast check, draws the driver list held in MyApp.
		case 701:
			if (showCityService) {
				if(!myApp.isCityService){
					myApp.displayToast("当前城市尚未开通");
				}
				showCityService=false;
			}
			showCar();
			break;
			
		// 716 comes from GetDataTask with the raw body. "notVip" clears VIP status, and a JSON
		// object with startDateStr sets it; other JSON leaves it unchanged. Other non-JSON text
		// throws, is printed, and skips the menu refresh.
		case 716:
			if(msg.getData()!=null){
				try {
					String result=msg.getData().getString("result");
					log("vip request result==="+result);
					if (result.equals("notVip")) {
						myApp.setPassengerIsNotVip();
					}else {
						if(new JSONObject(msg.getData().getString("result")).has("startDateStr")){
							myApp.setPassengerVip();
						}
					}
					refreshLeftMenu();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case 1379:
			voiceOrderSubmit();
			closeProgressDialog();
			break;
		
		case 6001:
			startRecording();
			break;
			
		// Recordings shorter than 1000 ms are discarded. recordTimeLong moves only on the
		// countdown's one-second ticks, so it trails real time, and a release after about 0.9 s
		// still reads near 0 and is rejected.
		case 6007:
			if (recordTimeLong<1000) {
				shitingTv.setText("时间太短！");
				shitingTv.setVisibility(View.GONE);
				myApp.displayToast("录音时间过短");
				if (iMediaRecorder != null) {
					iMediaRecorder.stop();
					iMediaRecorder.release();
					iMediaRecorder = null;
				}
			}else {
				stopRecording();
			}
			break;
			
		case 10000:
			closeProgressDialog();
			myApp.displayToast("请求失败");
			break;
			
		case 10010:
			closeProgressDialog();
			break;
			
		case 20009:
			Log.d("AD_OK", "AD_OKAD_OKAD_OKAD_OK");
			setAd();
			break;
			
		// 20011 follows GetSysInfoTask's parse. If the service is reported closed, the closure
		// screen opens.
		case 20011:
			
			if (myApp.isClosePassenger()) {
				Intent i = new Intent(HomeActivity.this,
						ClosePassengerMsg.class);
				startActivity(i);
			}
			break;
			
		// 20012 follows each poll. Once the service is reported open, it broadcasts
		// "closed_wei_hui" and cancels the timer, so polling goes on only while it is closed.
		case 20012:
			if (!myApp.isClosePassenger()) {
				Intent i = new Intent("closed_wei_hui");
				sendBroadcast(i);
				timer.cancel();
			}
			break;
			
		// The body must be an integer string. The badge shows only for counts above zero.
		case LOAD_MSG_COUNT_OK:
			if(msg.getData()!=null){
				String msgCount = msg.getData().getString("msgCount");
				log("msgCount==="+msgCount);
				int msgCountInt=Integer.parseInt(msgCount);
				msgCountTv.setText(msgCount);
				if (msgCountInt > 0) {
					msgCountTv.setVisibility(View.VISIBLE);
				}else {
					msgCountTv.setVisibility(View.GONE);
				}
			}
			break;
			
		default:
			break;
		}
		return false;
	}

	//传送司机结果后退
	public void backBeforeTaxiOrder(){
		// Returns the home screen to its idle state: it drops drawDriver, shows the bottom buttons
		// and app title, removes carMarker and any bubble, restarts location updates (stopped
		// after a manual pickup choice), and rebinds the menu buttons.
		drawDriver=null;
		bottemBtnlayout.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.app_name));
		if (carMarker!=null) {
			carMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		mLocClient.start();
		leftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu();
			}
		};
		leftBtn.setOnClickListener(leftClickListener);
		leftLayout.setOnClickListener(leftClickListener);
	}
	/**
	 * Opens the order screen for a reservation; its result comes back under APPOINT_TAXI_ORDER.
	 */
	public void subReserveTaxiOrder(){
		Intent i = new Intent(HomeActivity.this,
				AppointCallOrderActivity.class);
		startActivityForResult(i, HOME_OPTION.APPOINT_TAXI_ORDER);
	}
	/**
	 * Same screen, plus the flag that shows car types.
	 */
	public void subTaxiOrder(){
		Intent i = new Intent(HomeActivity.this,
				AppointCallOrderActivity.class);
		i.putExtra("isShowCarType", true);
		startActivityForResult(i, HOME_OPTION.APPOINT_TAXI_ORDER);
	}
	
	/**
	 * The carCode argument is not read. Every branch breaks, and the order list is filled by
	 * GetOrderList from onResume, so it stays empty until that task returns. A reservation
	 * (non-empty use time) that is unpaid blocks; any other reservation proceeds. A completed or
	 * cancelled order proceeds, and anything else blocks. For example an order with no use time
	 * and status 已完成 opens the confirmation screen.
	 */
	public void setEndPlace(String carCode){ 	
		//只按第一条历史订单判断能否叫车
		if(tempList.size()!=0){
			for (TaxiOrder taxiOrder : tempList) {
				if(!TextUtils.isEmpty(taxiOrder.getUseTime())&&taxiOrder.getStatuaName().equals("未付款")){//如果是预约单  订单完成 未支付  不能叫车
					Log.d("XXW", "如果是预约单  订单完成 未支付  不能叫车");
					myApp.displayAlertDialog("请先完成未完成的订单");
					break;
				}else if (!TextUtils.isEmpty(taxiOrder.getUseTime())&&!taxiOrder.getStatuaName().equals("未付款")) {
					Log.d("XXW", "未完成，但是 是预约单 可以继续叫车");
					Intent i = new Intent(HomeActivity.this,
							OrderComfirmActivity.class);
					i.putExtra("isShowCarType", true);
					startActivity(i);
					break;
				}else if(taxiOrder.getStatuaName().equals("已完成")||taxiOrder.getStatuaName().equals("已取消")){
					Intent i = new Intent(HomeActivity.this,
							OrderComfirmActivity.class);
					i.putExtra("isShowCarType", true);
					startActivity(i);
					break;
				}else{
					Log.d("XXW", "未完成订单");
					myApp.displayAlertDialog("请先完成未完成的订单");
					break;
				}
			}			
		} else {
			Log.d("XXW", "setEndPlace");
			Intent i = new Intent(HomeActivity.this,
					OrderComfirmActivity.class);
			i.putExtra("isShowCarType", true);
			startActivity(i);
		}
		
	}
	
	/**
	 * 首页回到定位的位置
	 */
	public void setStartPlace(){
		// Parses the stored pickup latitude and longitude strings at once, so a stored AddressInfo
		// with numeric values is required. It then sets the address text, builds the pickup bubble
		// anchored above the point with the same pixel offsets as a marker tap, and recentres.
		System.out.println("setStartPlace==");
		LatLng llmyLocation = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()),Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				Intent i = new Intent(HomeActivity.this,
						MyOptionLocationActivity.class);
				startActivityForResult(i, HOME_OPTION.OPTIONAL_MY_PLACE);
			}
		};
		if (myApp.isNetworkAvailable()) {
			if (myApp.getCurAddressInfo()!=null) {
				System.out.println("=====myApp.getCurAddressInfo().getName():"+myApp.getCurAddressInfo().getName());
				// A stored pickup with no name yet shows 定位中... until the geocoder names it.
				if (CommMethod.isEmpty(myApp.getCurAddressInfo().getName())) {
					addressTv.setText("定位中...");
				}else {
					addressTv.setText(myApp.getCurAddressInfo().getName());
				}
			}else {
				addressTv.setText("正在获取当前位置");
			}
		}else {
			addressTv.setText("正在获取当前位置");
		}
		
		System.out.println("mBaiduMap.getProjection()!=null:"+(mBaiduMap.getProjection()!=null));
		if (mBaiduMap.getProjection()!=null) {
			Point p = mBaiduMap.getProjection().toScreenLocation(llmyLocation);
			p.y=p.y-bdMyLocationHeight;
			p.x=p.x-bdMyLocationWidth;
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			mInfoWindow = new InfoWindow(mPopView, llInfo, listener);
			animateMapCenter();
		}
	}
	/**
	 * 无网络时提示定位失败
	 */
	public void setNoNetWorkStartPlace(){
		// Shown when a location report or a map drag arrives without network.
		System.out.println("setNoNetWorkStartPlace==");
		myApp.displayToast("定位失败，请检查网络");
	}
	
	/**
	 * Only onCreate calls this, and only when the launch came from ActivityLoad. It shows a custom
	 * dialog whose confirm button opens location settings.
	 */
	private void promptToStartGpsIfNotStarted() {
		if (!myApp.isGPSLaunched()) {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			// The dialog is shown before its window content is replaced, because the AlertDialog
			// window gets its default content when shown and would cover a layout set earlier.
			dlg.show();
			Window window = dlg.getWindow();
			// 设置窗口的内容页面,dialog_comfirm_msg.xml文件中定义view内容
			window.setContentView(R.layout.dialog_comfirm_msg);
			TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
			messageTv.setText(getResources().getString(R.string.start_gps_hint));
			LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
			LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);

			cancelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭alertDialog
					dlg.cancel();
				}
			});

			submitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭alertDialog
					dlg.cancel();
					// 跳转到打开GPS界面
					startActivityGPSSettings();
				}
			});
		}
	}
	
	/**
	 * Tries the location-source settings screen and falls back to the general settings screen if
	 * no activity handles the first action.
	 */
	protected void startActivityGPSSettings() {
		Intent intent = new Intent();

		intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Routes results from screens started here. Most branches act only on RESULT_OK, but closing
	 * the evaluation screen clears the current order whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A manually chosen pickup recentres the map and stops location updates so later reports
		// do not pull the map back. backBeforeTaxiOrder restarts them.
		if (requestCode == HOME_OPTION.OPTIONAL_MY_PLACE) { // 选中地址
			if (resultCode == RESULT_OK) {
			    addressTv.setText(myApp.getCurAddressInfo().getName());
				LatLng ll = new LatLng(Double.parseDouble(myApp.getCurAddressInfo().getLati()),
						Double.parseDouble(myApp.getCurAddressInfo().getLongi()));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mBaiduMap.setMapStatus(u);
				mLocClient.stop();
				clearCarListMarker();
				
			}
		}else if (requestCode == HOME_OPTION.POINT_CAR) {
			if (resultCode == RESULT_OK) {
				String carCode = data.getStringExtra("carCode");
				setEndPlace(carCode);
			}
		}else if (requestCode == HOME_OPTION.SELECT_END_ADDRESS) {
			if (resultCode == RESULT_OK) {
				subTaxiOrder();
			}
		}else if (requestCode == HOME_OPTION.RESERVE_TAXI) { // 预约
			if (resultCode == RESULT_OK) {
				subReserveTaxiOrder();
			}
		}else if (requestCode == HOME_OPTION.APPOINT_TAXI_ORDER) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("returnResult");
				System.out.println("=======关闭appontCallOrderActivity:"+result);
				// The returnResult extra must be present; "cancel" resets the screen and
				// "driverResponse" changes nothing.
				if (result.equals("cancel")) {
					//关闭页面后的操作
					backBeforeTaxiOrder();
				}else if (result.equals("driverResponse")) {
					
				}
			}
		}else if (requestCode == HOME_OPTION.REQUEST_PAY_RESULT) { // 支付结果
			if (resultCode == RESULT_OK) {
				String payResult = data.getStringExtra("payResult");
				if (payResult.equals("success")) {
					String orderId=data.getStringExtra("orderId");
					Intent i = new Intent(HomeActivity.this, EvaluationAddActivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
				}
			}
		}else if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT) {
			if (resultCode == RESULT_OK) {
				myApp.setCurTaxiOrder(null);
				backBeforeTaxiOrder();
			}
		}else if (requestCode == HOME_OPTION.REQUEST_DRIVER_CANCEL_ORDER) {//司机取消订单
			if (resultCode == RESULT_OK) {
				myApp.setCurTaxiOrder(null);
				backBeforeTaxiOrder();
			}
		}else if (requestCode == HOME_OPTION.REQUEST_CLOSE_EVALUATION_add_RESULT) {
			myApp.setCurTaxiOrder(null);
		}else if (requestCode == HOME_OPTION.REQUEST_CLOSE_COLLECTLIST_RESULT) { 
			// Closes the menu, then opens the reservation order screen.
			if (resultCode == RESULT_OK) {
				//我的收藏
				slidingMenu.showContent();
				subReserveTaxiOrder();
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Runs every scan period. Null reports and reports after destroy are ignored. A report is
		 * stored in MyApp only when it names a city, so the marker is redrawn from the last stored
		 * position otherwise. On the first report the map moves to it and the start address is
		 * saved; a pending unfinished order opens once.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("XXW", "定位结束 location=="+location+ "====定位是否结束===="+ String .valueOf(mMapView));
			if (location == null || mMapView == null){
                return;
			}
			Log.i("XXW", "location.getLongitude()=="+location.getLongitude());
			Log.i("XXW", "location.getLatitude()=="+location.getLatitude());
			
			if (!myApp.isNetworkAvailable()) {
				setNoNetWorkStartPlace();
			} else {
				System.out.println("定位结束 location== cityCode:" + location.getCityCode());
				System.out.println("定位结束 location== cityCode:" + location.getCity());
				
				// Feeds the map's location layer; direction is a fixed 100 and accuracy is the
				// reported radius.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						 .latitude(location.getLatitude())
					     .longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				if(location!=null){
					if(location.getCity()!=null){
						Log.d("XXW", "location-->"+location.getCity());
						
						if(location.getCity().length()>0){
							myApp.setCurLocation(location);
						}
					}
				}
				
				showMyLocation();
				if (myApp.isHomeActivity() && !isFristLocation) { // the first fix's map move below refreshes them
					refreshCarList();
				}
				
				if(isClickLocation || isFristLocation){
					isClickLocation=false;
				}
				
				if (isFristLocation) {
					// Cleared before the map moves, so the move's drag-finish callback sees the
					// flag as false and geocodes and refreshes the cars.
					isFristLocation = false;
					
					LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
					mBaiduMap.animateMapStatus(u);
					
					
					myApp.setStartPlace(location.getAddrStr());
					String lastOrderId=myApp.getLastOrderId();
					if (lastOrderId!=null) {
						myApp.setLastOrderId(null);
						Intent i = new Intent(HomeActivity.this, StatusNoFinishOrder.class);
						i.putExtra("orderId", lastOrderId);
						startActivity(i);
					}
				}
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long exitTime = 0;
	
	/**
	 * The menu key toggles the slide-out menu and then passes on to the superclass. Two back
	 * presses within 2000 ms stop the location and IM services, finish the activity and end the
	 * process; a press at t=0 and another at t=1500 exits, while t=0 and t=2500 only shows the
	 * toast again.
	 */
	@Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (openLeftMenu) {
				slidingMenu.showContent();
			}else {
				slidingMenu.showMenu();
			}
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", 0).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent it2 = new Intent(this, ServiceBdLocation.class);
				stopService(it2);
				stopImService();
				finish();
				onDestroy();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Built once in onCreate and registered between onResume and onPause, so these broadcasts are
	 * handled only while the screen is in front. The actions it checks match the filter in
	 * registerReceiver.
	 */
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Result "00" opens the finished-order screen for the current order and resets the
				// home screen, "01" reports failure and "02" a bad message. The result extra must
				// be present.
				if (action.equals("finish_order")) { // 完成订单操作返回，
					closeProgressDialog();
					String result = intent.getStringExtra("result");
					// 订单完成.跳到评价
					if (result.equals("00")) {
						TaxiOrder curOrder = myApp.getCurTaxiOrder();
						if (curOrder != null) {
							myApp.setLastOrderId(null);
							Intent i = new Intent(HomeActivity.this, StatusFinishOrder.class);
							i.putExtra("orderId", curOrder.getOrderCode());
							startActivity(i);
						}
						backBeforeTaxiOrder();
					} else if (result.equals("01")) {
						myApp.displayToast("完成失败，请重试。");
					} else if (result.equals("02")) {
						myApp.displayToast("消息有误。");
					}

				} else if (action.equals("upload_order_success")) { // 传送司机成功
					closeVoice();
					subTaxiOrder();

				} else if (action.equals("receive_driver_cancel_order")) { // 司机取消订单
					TaxiOrder curOrder = myApp.getCurTaxiOrder();
					if (curOrder != null) {
						Intent i = new Intent(HomeActivity.this, DriverCancelOrderActivity.class);
						startActivityForResult(i, HOME_OPTION.REQUEST_DRIVER_CANCEL_ORDER);
					}
				}else if (action.equals("receive_driver_finish_order")) { // 司机完成订单
					String orderId=intent.getStringExtra("orderId");
					backBeforeTaxiOrder();
					Intent i = new Intent(HomeActivity.this,StatusFinishOrder.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
					
				}else if (action.equals("receive_car_price")) { // 收到车费
					// 跳转收银台
					String result=intent.getStringExtra("response_for_new_order");
						try {
							TaxiOrder order=new TaxiOrder(new JSONObject(result));
							if (order.getPayType()!=null&&order.getPayType().equals("C")) {
								showDialogOrderInfo("司机已现金收款。", order.getOrderId());
							}else {
								Intent i = new Intent(HomeActivity.this,
										WallectPayWayActivity.class);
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
				} else if (action.equals("receive_new_msg")) { // 收到平台推过来的消息
					intent.getStringExtra("msg");
					showDialogMsg("您有新的消息");
				} else if (action.equals("reveive_driver_resopnse_success")) { // 收到司机的回复
					Log.d("XXW", "司机已经接单");
				}
			}
		};
	}
	/**
	 * Each action added here must have a branch in initReceiver's onReceive to have any effect.
	 */
	private void registerReceiver(){
		// 动态注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_order");
		filter.addAction("upload_order_success");
		filter.addAction("receive_car_price");
		filter.addAction("receive_driver_cancel_order");
		filter.addAction("receive_driver_finish_order");
		filter.addAction("receive_new_msg");
		filter.addAction("reveive_driver_resopnse_success");

		Utils.registerAppReceiver(this, receiver, filter);
	}
	/**
	 * Needs a current order. With no operation id it only shows a toast; otherwise it shows the
	 * progress dialog and sends the finish request over the location service's socket. A false
	 * send result closes the dialog at once. Otherwise the dialog waits for the finish_order
	 * broadcast or its 10 s timeout, and with no socket only the timeout closes it.
	 */
	private void doFinishOrder() {
		if (CommMethod.isEmpty(myApp.getCurTaxiOrder().getOperationId())) {
			myApp.displayToast("无订单operateID。");
		}else {
			ThreadManager threadManager =ServiceBdLocation.getSocketThreadManager();
			showProgressDialog();//发送消息前显示Loading图标
			Socket socket=null;
			if (threadManager!=null) {
				socket=threadManager.getSocket();
			}

			if (socket != null) {//成功送车,发送"结束订单"消息
				boolean result=RenrenSocket.finishOrder(socket, myApp.getCurTaxiOrder().getOperationId(), myApp);
				if (!result) {
					closeProgressDialog();
				}
			}
		}
	}
	
	private MediaRecorder iMediaRecorder;
	private String iTempFileNameString;  //定义音频文件的名字
	private File iRecAudioFile;          //定义音频文件的格式
	private File iRecAudioDir;
	private boolean isSDCardExit;
	private CountDownTimer countDownTimer;
	private boolean isStopRecord;
	/**
	 * Elapsed recording time in milliseconds, derived from the countdown ticks.
	 */
	private long recordTimeLong;
	/**
	 * Cancelable dialog that closes itself after 10 s. The delayed call goes through
	 * closeProgressDialog, so it dismisses whatever dialog the shared field holds at that moment.
	 */
	protected void showProgressDialog(){
		dialog = ProgressDialog.show(HomeActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 dialog.dismiss(); 
			}
		}); 
		
		new android.os.Handler().postDelayed(new Runnable(){
		    @Override
		    public void run() {
		  	  	System.out.println("10秒没有回复，关闭loading");
		  		closeProgressDialog();
		    }
		}, 10*1000 );
	}
	
	/**
	 * Can be called repeatedly; after the first call the field is null and later calls do nothing.
	 */
	protected void closeProgressDialog(){
		if(dialog!=null){
			dialog.dismiss();  
			dialog=null;
		}
	}
	
	/**
	 * App-named folder on external storage. It stays null when no card is mounted on the first
	 * recording.
	 */
	File recordDir;
	
	
	/**
	 * Locks the order buttons, shows the hint and pauses the map while recording. It creates a
	 * timestamped temporary AMR file and starts the recorder. A 10 s countdown with 1 s ticks
	 * tracks elapsed time and stops the recording at the end if it is still running.
	 */
	private void startRecording(){
		callTaxiLayout.setClickable(false);
		reserveLayout.setClickable(false);
		noticeTv.setText("例:我在哪、要去哪");
		noticeTv.setVisibility(View.VISIBLE);
		shitingTv.setVisibility(View.GONE);
		mMapView.onPause();
		try {
			isSDCardExit=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSDCardExit == true) {
				iRecAudioDir = Environment.getExternalStorageDirectory();
				//创建文件夹
				String path = iRecAudioDir.getAbsolutePath()+File.separator+getResources().getString(R.string.app_name)+File.separator;
				recordDir = new File(path);
				if(!recordDir.exists()){
		        	recordDir.mkdir();
		        }
				
			}
			//定义录音文件的临时名字
			iTempFileNameString=CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
			System.out.println("iTempFileNameString:"+iTempFileNameString);
			//创建临时录音文件
			iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr", recordDir);
			try {
				iMediaRecorder = null;
				// MediaRecorder needs this order: source, output format, encoder, output file,
				// prepare, start. If prepare throws an IOException the recorder is released and
				// nulled, so stopRecording skips it.
				iMediaRecorder = new MediaRecorder();
				//1.定义声音录入源, 麦克风
				iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				//2.设置声音文件的格式为AMR_NB
				iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				//3.设置声音文件的编码为AMR_NB
				iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				
				//4.设置声音文件的名字
				iMediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
				System.out.println("-------path:"+iRecAudioFile.getAbsolutePath());
				//5.准备！
				iMediaRecorder.prepare();
				//6.开始！
				iMediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				myApp.displayToast("无法录音，请重试。");
			} catch (IOException e) {
				e.printStackTrace();
				if (iMediaRecorder != null) {
					iMediaRecorder.release();
					iMediaRecorder = null;
				}
				myApp.displayToast("无法录音，请重试。");
			}
			
			isStopRecord=false;
			recordTimeLong=0;
			countDownTimer=null;
			countDownTimer = new CountDownTimer(10000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// At most 10000 ms, the countdown's length minus the time left.
					recordTimeLong=10000-millisUntilFinished;
				}
				@Override
				public void onFinish() {
					if (isStopRecord==false) {
						stopRecording();
					}
				}
			}.start();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the order buttons, stops and releases an active recorder, and marks the recording
	 * as stopped so the countdown's end does not stop it again. It then renames the temp file to a
	 * fresh timestamp with .amr in the same folder, and that path becomes amrFileName for upload
	 * and deletion.
	 */
	protected void stopRecording(){
		callTaxiLayout.setClickable(true);
		reserveLayout.setClickable(true);
		daijiaLayout.setVisibility(View.GONE);
		reserveLayout.setVisibility(View.GONE);
		shitingTv.setVisibility(View.VISIBLE);
		noticeTv.setVisibility(View.GONE);
		// Both must be set, which is true only when startRecording got as far as creating the
		// recorder.
		if (iRecAudioFile != null && iMediaRecorder!= null) {
			iMediaRecorder.stop();
			iMediaRecorder.release();
			iMediaRecorder = null;
			
			
			isStopRecord=true;
			if (iRecAudioFile.exists()) {
				String iTempFileNameString =CommMethod.formatDate(new Date(), "yyyyMMddHHmmssSSSS");
				String path=iRecAudioFile.getParent();
				amrFileName=path+File.separator+iTempFileNameString+".amr";
				System.out.println(amrFileName);
				File mm =new File(amrFileName);
				if (iRecAudioFile.renameTo(mm)){ 
					System.out.println("修改成功!");
				} else{ 
					System.out.println("修改失败");
				} 
			}
			
			
		}
	}
	

	/**
	 * Read by voiceOrderSubmit when it builds the voice order.
	 */
	public String getAudioFileID() {
		return audioFileID;
	}


	public void setAudioFileID(String audioFileID) {
		this.audioFileID = audioFileID;
	}
	//播放AMR
	private void playAmr(String url){
		// Plays an AMR file from a path or URL and releases the player when playback completes.
		// Prepare errors are printed, and start is still called after them.
		mp = new MediaPlayer();
		try {
			mp.setDataSource(url);
			mp.prepare();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			myApp.displayToast("语音文件不存在！");
		}
		mp.start();
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				myApp.displayToast("播放结束");
			}
		});
	}
	
	//临时变量存放录到的磁盘文件名
	private String amrFileName;
	//上传语音文件
	private void uploadFile (){
		// Needs a network. It interrupts a still-running thread held in the shared thread field,
		// also used by desDecryptPrice, shows the progress dialog and uploads amrFileName with
		// UploadFileTask.
		if (!myApp.isNetworkAvailable()) { 
			myApp.displayToast(getResources().getString(R.string.no_network));  
		}else{
			if(thread!=null&&thread.isAlive()){
				thread.interrupt();
			}
			
			showProgressDialog();
			thread= new Thread(new UploadFileTask(HomeActivity.this, amrFileName));
			thread.start();
		}
	}
	//底部的语音按钮==============================================================================
	private void voiceOrderSubmit() {
		// Builds a new current order from the pickup point and audio id and sends it over the
		// location service's socket with type "00". On success it closes the voice UI and opens
		// the order screen; with no socket it shows a toast. It does nothing when there is no
		// thread manager.
		myApp.setCurTaxiOrder(null);
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		taxiOrder.setStartAddr(myApp.getCurAddressInfo().getName());
		taxiOrder.setStartLat(myApp.getCurAddressInfo().getLati() + "");
		taxiOrder.setStartLng(myApp.getCurAddressInfo().getLongi() + "");
		taxiOrder.setAudioFileID(audioFileID);
		myApp.setCurTaxiOrder(taxiOrder);
		ThreadManager threadManager = ServiceBdLocation
				.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		// This local string hides the orderType field, so sending a voice order does not change
		// the map's service mode.
		String orderType = "00";// 普通
		if (threadManager != null) {
			Socket socket = threadManager.getSocket();

			if (socket != null) {
				RenrenSocket.uploadOrder(socket, taxiOrder, passenger,
						orderType, myApp);
				closeVoice();
				subTaxiOrder();
			} else {
				myApp.displayToast("请求失败");
			}
		}
	}
	
	/**
	 * Restores the driving-service entry, deletes the recorded file if it exists and resumes the
	 * map paused by startRecording.
	 */
	private void closeVoice() {
		System.out.println("关闭录音界面");
		
		daijiaLayout.setVisibility(View.VISIBLE);
		if (amrFileName!=null) {
			try {
				File voiceFile=new File(amrFileName);
				if (voiceFile.exists()) {
					voiceFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mMapView.onResume();
	}
	
	/**
	 * Background worker slot shared by uploadFile and desDecryptPrice; starting one interrupts the
	 * other if it is still alive.
	 */
	private Thread thread;
	
	/**
	 * Needs a network and a current order. It passes the order's getPriceDecrypt value and this
	 * screen's tag to DesDecryptTask on a new thread.
	 */
	public void desDecryptPrice(){
			if (!myApp.isNetworkAvailable()) { 
				myApp.displayToast(getResources().getString(R.string.no_network));  
			}else{
				showProgressDialog();
				if(thread!=null&&thread.isAlive()){
					thread.interrupt();
				}
				TaxiOrder order = myApp.getCurTaxiOrder();
				thread = new Thread(new DesDecryptTask(HomeActivity.this, order.getPriceDecrypt(),"HomeActivity"));
				thread.start();
			}
	}
	
	/**
	 * Called on 20009. Ad type "2" shows the content as text. Any other type treats it as
	 * comma-separated image URLs, records their count in adCount and loads the first as the ad
	 * background. The close icon shows only when content exists.
	 */
	public void setAd(){
		Advertisement ad=myApp.getAdvertisement();
		
		Log.d("Advertisement22", ad.getAdContent()+" "+ad.getAdType()+"!!!!!!!!!!!!!!!");
		if (ad!=null) {
			if (!CommMethod.isEmpty(ad.getAdContent())) {
				if (!ad.getAdType().equals("2")) {
					
					AdContentText.setText(null);
					Log.d("ad.getAdContent()",ad.getAdContent());
					
					ArrayList<String> name = new ArrayList<String>();
					// For example "u1,u2" gives two URLs, adCount 2, and u1 becomes the
					// background.
					ArrayList<String> imageUrl = getAdUrl(ad.getAdContent());
					for (int i = 0; i < imageUrl.size(); i++) {
						
						name.add(String.valueOf(i));
						System.out.println("imageUrl:" + imageUrl.get(i));
						
					}
					adCount = imageUrl.size();
					loadImage(imageUrl.get(0), ADLayout);
				}else{
					Log.d("ad.getAdType()",ad.getAdType()+"000000000");
					AdContentText.setText(ad.getAdContent());
				}
				closeAdImage.setVisibility(View.VISIBLE);
			}else{
				closeAdImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Splits the trimmed content on commas without trimming each piece, so "a, b" gives "a" and "
	 * b", and an empty string gives one empty entry.
	 */
	private ArrayList<String> getAdUrl(String adContent){
		String[] ads=adContent.trim().split(",");
		
		ArrayList<String> list=new ArrayList<String>();
		for (int i = 0; i < ads.length; i++) {
			list.add(ads[i]);
		}
		return list;
	}
	
	private View addImageView(int id){
        ImageView mImageView = new ImageView(this);
        mImageView.setImageResource(id);

        return mImageView;
    }
	
	private RoutePlanSearch mRoutePlanSearch;
	private ImageCycleView viewPager;
	private View.OnClickListener leftClickListener;
	
	/**
	 * Hands URL and name lists to the cycling pager with the listener below.
	 */
	private void createdADFiler(ArrayList<String> imageUrlList, ArrayList<String> imageNameList) {
		viewPager.setImageResources(imageUrlList, imageNameList, mAdCycleViewListener, ADLayout);
	}
	//设置自动切换广告
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
		}

		// Loads through the shared ImageLoader with IM_IMAGE_OPTIONS: a loading placeholder, an
		// error image, RGB_565, 5 px rounded corners and memory-only caching. The callbacks only
		// log.
		@Override
		public void displayImage(String imageURL, ImageView imageView){
			Log.d("LodingPi", "displayImage");
			ImageLoader.getInstance().displayImage(imageURL, imageView, 
					IM_IMAGE_OPTIONS, new ImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.d("LodingPi", "onLoadingStarted");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Log.d("LodingPi", "onLoadingFailed");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Log.d("LodingPi", "onLoadingComplete"+adCount+"  "+lodingCount);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							Log.d("LodingPi", "onLoadingCancelled");
						}
					});
		}
	};
	private LinearLayout useRecordLayout;
	private LinearLayout collectLayout;
	private LinearLayout accountLayout;
	private LinearLayout helpLayout;
	private LinearLayout couponLayout;
	private LinearLayout shopLayout;
	/**
	 * GetOrderList swaps in a whole new list from its background thread and setEndPlace reads it
	 * on the main thread. Because the list is swapped and never changed in place, and the field is
	 * volatile, a reader sees either the old or the new list.
	 */
	private volatile List<TaxiOrder> tempList=new ArrayList<TaxiOrder>();
	/**
	 * Count of ad image URLs from the last setAd; static, so it is shared by all instances of this
	 * screen.
	 */
	public static int adCount;
	public static boolean isGoned;
	public static int lodingCount = 1;
	
	/**
	 * Loads the ad on a new thread; its result is handled elsewhere.
	 */
	private void lodingAD(){
		new Thread(new GetAdvertTask(this)).start();
	}
	/**
	 * Daemon timer, so it does not keep the process alive. The first run comes 10 s after start
	 * and then every 10 s, and each run starts a GetClosePassengerTask.
	 */
	private void checkWeihu(){
		TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		    	new GetClosePassengerTask().execute();	    }
		};
		timer = new Timer(true);
		timer.schedule(task, 10000, 10000);
	}
	
	/**
	 * The call order matters. The handler exists before the poller can post, findView needs myApp,
	 * the menu must exist before setListeners, and the receiver is built here and registered in
	 * onResume, which runs after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "-----------home onCreate()------------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity01);
		myApp=(MyApp)getApplication();
		handler = new Handler(this);
		
		checkWeihu();
        
		findView();
		lodingAD();
		initSlidingMenu();
		initMyLocation();
		setListeners();
		
		// The GPS prompt appears only when the launching intent names ActivityLoad as its source.
		if (getIntent().getStringExtra("source_activity") != null && getIntent().getStringExtra("source_activity").equals(ActivityLoad.class.getSimpleName())) {
			promptToStartGpsIfNotStarted();
		}
		
		// Logged in and online: load system settings, VIP state and start the IM service.
		if (myApp.isLogin()&&myApp.isNetworkAvailable()) {
			new GetSysInfoTask().execute();
			getPassengerInfo();
			startImService();
		}
		
		initReceiver();
		
		ImageView carLocationView=new ImageView(HomeActivity.this);
		carLocationView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carLocationView.setImageResource(R.drawable.car_position);
		// Measured the same way as the location pin; pointCar uses this height for the bubble
		// offset.
		carLocationHeight=carLocationView.getDrawable().getIntrinsicHeight();
		
		ImageView carInfoImageView=new ImageView(HomeActivity.this);
		carInfoImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		carInfoImageView.setImageResource(R.drawable.car_info_qipao);
		carInfoHeight=carInfoImageView.getDrawable().getIntrinsicHeight();
		carInfoWidth=carInfoImageView.getDrawable().getIntrinsicWidth();
		
		// Reads the current passenger without a login check, so MyApp is expected to hold one even
		// when logged out.
		log("myApp.getCurPassenger().isVip()==="+myApp.getCurPassenger().isVip());
		setVipUI();
		
		MyIconCanves icm = new MyIconCanves(this);//调用圆圈类 显示当前位置
		mapContainer.addView(icm, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		log("myApp.getCurPassenger().isVip()==="+myApp.getCurPassenger().isVip());
		
		myApp.getLaunchCount();
	}
	
	/**
	 * Asks before calling. ACTION_CALL dials at once without the dialer confirming, so the app
	 * needs the call-phone permission.
	 */
	public void callDriver(String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫"+tel+"？");
		builder.setTitle("提示");
		final String tempTel=tel;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tempTel));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Starts the IM service only for a logged-in user whose service is not already running.
	 */
	private void startImService(){
		if (myApp.isLogin()) {
			Log.d("TAXI_PASSENGER", "startImService");
			String serviceIm=ServiceIm.class.getName();
			System.out.println("startImService:!myApp.isServiceRunning(serviceIm):"+!myApp.isServiceRunning(serviceIm));
			if (!myApp.isServiceRunning(serviceIm)) {
				Intent i = new Intent(this, ServiceIm.class);
				startService(i);
			}
		}
	}
	
	/**
	 * Used on exit; the service is stopped only if MyApp reports it running.
	 */
	private void stopImService(){
		String serviceIm=ServiceIm.class.getName();
		if (myApp.isServiceRunning(serviceIm)) {
			Intent i = new Intent(this, ServiceIm.class);
			stopService(i);
		}
	}
	
	/**
	 * Closing this message dialog opens the detail screen for the given order.
	 */
	private void showDialogOrderInfo(String msg,final String orderId){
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
				Intent intent = new Intent(HomeActivity.this, OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * VIP users get a gold-free label; everyone else gets the gold-bordered label that leads to
	 * the VIP sign-up.
	 */
	public void setVipUI(){
		if (myApp.getCurPassenger().isVip()) {
			vipApplTxt.setText("尊贵会员");
			vipApplTxt.setBackgroundDrawable(null);
		}else {
			vipApplTxt.setText("开通会员");
			vipApplTxt.setBackgroundResource(R.drawable.rect_layout_border_gold);
		}
	}
	
	/**
	 * Same placeholder-then-cache flow as loadImage for an ImageView.
	 */
	private void loadCarInfoImage(ImageView imageView,String url,int id){
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl=new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 计算当前位置到最近车辆的驾车路线
	private void searchDistance(){
		// Plans a driving route from the stored location to the first driver in the list, which is
		// not checked for being the closest, using the shortest-distance policy.
		// routePlanResultlistener turns the result into wait minutes. The driver list must be
		// non-null, which the geocoder callback checks before calling.
		BDLocation curLocation=myApp.getCurLocation();
		List<Driver> curDriverList=myApp.getCurDriverList();
		if (curLocation!=null&&curDriverList.size()>0) {
			PlanNode stNode = PlanNode.withLocation(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
			Driver car=curDriverList.get(0);
			PlanNode enNode = PlanNode.withLocation(new LatLng(car.getLati(), car.getLongi()));
			if (mRoutePlanSearch!=null) {
				try {
					mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode)
							.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Back cannot dismiss this prompt; it closes only through its close image or the join button.
	 */
	private void showDialogVip(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		//让Dialog除掉“返回”键的退出功能
		dlg.setCancelable(false);
		
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_web_layout);
		ImageView closeImg = (ImageView) window.findViewById(R.id.closeImg);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭alertDialog
				dlg.cancel();
			}
		});
		
		Button joinVipBtn = (Button) window.findViewById(R.id.joinVipBtn);
		joinVipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				Intent i = new Intent(HomeActivity.this,
						ApplyVipActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Returns the top component of the first running task as a string.
	 */
	public String getTopActivity(Activity context){
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return runningTaskInfos!=null ? runningTaskInfos.get(0).topActivity.toString() : null;
	}
	
	/**
	 * Result arrives as LOAD_MSG_COUNT_OK in handleMessage.
	 */
	private void getNoReadMsgCount(){
		new GetMsgCountTask().execute();
	}
	
	/**
	 * Closing this message dialog reloads the unread count for the badge.
	 */
	private void showDialogMsg(String msg){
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
				getNoReadMsgCount();
			}
		});
	}
	
	// 获取乘客会员信息
	private void getPassengerInfo() {
		// Needs a network; GetDataTask then posts 716 or an error code.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(
					R.string.no_network));
		} else {
			new GetDataTask().execute();
		}
	}
	/**
	 * Shares the dialog field with showProgressDialog but has no automatic timeout.
	 */
	protected void showWaitDialog(String title){
		dialog = ProgressDialog.show(HomeActivity.this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 dialog.dismiss(); 
			}
		}); 
	}
	
	/**
	 * Sends phone number and password in the query of a POST. "forbidden" and "error" map to 4003
	 * and "login_error" to 20010, and any other body is posted as 716 with the text. Exceptions
	 * leave the default 703. The finally block posts the message whether the request succeeded or
	 * threw.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger=myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/myVipInfo.faces?phoneNum="+passenger.getPhoneNum()
					+"&password="+passenger.getPassword();
			// Logs the URL only up to "&password=" so the password stays out of the log.
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			String response = null;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();// 去掉前后的空格
				if (response.equals("forbidden")) {// 用户无访问权限
					msg.what = 4003;
				}else if(response.equals("login_error")){//密码错误或账户不存在
					msg.what = 20010;
				}else if(response.equals("error")){//其他错误
					msg.what = 4003;
				}else {						
					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 716;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/**
	 * Polled by the timer. A body other than the three error words is read as JSON; a
	 * closePassenger value of "true" marks the service closed and any message is stored. The
	 * message code then becomes 20012. Error bodies and exceptions post 703.
	 */
	private class GetClosePassengerTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/getClosePassenger.faces";
			myApp.getCurPassenger();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			String response = null;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();// 去掉前后的空格
				
				if(!response.equals("forbidden")&&!response.equals("login_error")&&!response.equals("error")){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
							
						if(jsonObj.has("closePassenger")){
							if(jsonObj.has("closePassenger")){						
								myApp.setClosePassenger(jsonObj.getString("closePassenger").equals("true"));
							}
							if(jsonObj.has("closePassengerMsg")){
								myApp.setClosePassengerMsg(jsonObj.getString("closePassengerMsg"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = 20012;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Reads the passenger id, phone, radio values, price and closure flags into MyApp, each only
	 * when its key is present. It posts 20011 for any non-error body, even when the JSON fails to
	 * parse.
	 */
	private class GetSysInfoTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/getSysInfo.faces";
			Passenger curPassenger=myApp.getCurPassenger();
			url +="?passengerId="+curPassenger.getId();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			String response = null;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();// 去掉前后的空格
				if(!response.equals("forbidden")&&!response.equals("login_error")&&!response.equals("error")){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						
						Passenger sysPassenger=myApp.getServicePassenger();
						
						if(jsonObj.has("passengerId")){
							// The id arrives as an integer and is stored as a string, for example
							// 42 → "42".
							sysPassenger.setId(jsonObj.getInt("passengerId")+"");
						}
						
						if(jsonObj.has("phoneNum")){
							sysPassenger.setPhoneNum(jsonObj.getString("phoneNum"));
						}
						if(jsonObj.has("noVipRadio")){
							myApp.setNoVipRadio(jsonObj.getString("noVipRadio"));
						}
						if(jsonObj.has("vipRadio")){
							myApp.setVipRadio(jsonObj.getString("vipRadio"));
						}
						if(jsonObj.has("marryPrice")){
							myApp.setMarryPrice(jsonObj.getString("marryPrice"));
						}
						
						if(jsonObj.has("closePassenger")){						
							myApp.setClosePassenger(jsonObj.getString("closePassenger").equals("true"));
						}
						
						if(jsonObj.has("closePassengerMsg")){
							myApp.setClosePassengerMsg(jsonObj.getString("closePassengerMsg"));
						}
						
						myApp.setServicePassenger(sysPassenger);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = 20011;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	
	/**
	 * Posts the trimmed body as the unread count; handleMessage parses it as an integer.
	 */
	private class GetMsgCountTask  extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger=myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/getNoReadMsgCount.faces?passengerId=" + 
			passenger.getId();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			String response = null;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				if (response != null) {
					response = response.trim();// 去掉前后的空格
					Bundle bundle = new Bundle();
					bundle.putString("msgCount", response);
					msg.setData(bundle);
					msg.what = LOAD_MSG_COUNT_OK;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Loads the order history into tempList. "no_data" and an empty body leave the list unchanged,
	 * and other bodies are parsed as a JSON array into a new list that replaces it. The code is
	 * set to 1 after the branches, so any body arrival posts 1.
	 */
	private class GetOrderList extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger=myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = url + "/taxi_passenger/history_orders.faces?phoneNum=" + 
			passenger.getPhoneNum() +
			 "&password=" + passenger.getPassword();
			Log.d("XXW", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			String response = null;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("XXW", "response text------------:" + response);
				if (response != null) {
					response = response.trim();// 去掉前后的空格
					
					if (response.equals("no_data")) {
						msg.what = 708;
					} else if(!response.equals("")){
						JSONArray array = new JSONArray(response);
						List<TaxiOrder> newList = new ArrayList<TaxiOrder>();
						if (array != null && array.length() > 0) {
							for (int i = 0; array != null && array.length() > 0
									&& i < array.length(); i++) {
								JSONObject obj;
								obj = (JSONObject) array.opt(i);
								TaxiOrder tempOrder = new TaxiOrder(obj);
								newList.add(tempOrder);
							}
						}
						tempList = newList;
					}
					msg.what = 1;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Posts module, action and plate to the base URL. On status 200 it reads Msg.Latitude and
	 * Msg.Longitude into drawDriver, using 0 for a missing value, and stores the distance to the
	 * stored location truncated to an int, for example 152.9 → 152. It posts no handler message
	 * and needs drawDriver and a stored location.
	 */
	private class GetDriverInfoByTerminalTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String httpUrl = getResources().getString(R.string.api_http_url);
			HttpPost httpRequest = new HttpPost(httpUrl);
			
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("module", "Order"));
			params2.add(new BasicNameValuePair("action", "GetDriverInfoByTerminal"));
			params2.add(new BasicNameValuePair("driversID", ""));
			params2.add(new BasicNameValuePair("terminal", ""));
			params2.add(new BasicNameValuePair("carNo", drawDriver.getCarCode()));
			
			try {
				HttpEntity httpentity;
				httpentity = new UrlEncodedFormEntity(params2, "utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					//成功
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();// 去掉前后的空格
						if (response.equals("")) {
							//无结果
						}else {
							JSONObject jsonObj;
							jsonObj = new JSONObject(response);
							if(jsonObj.has("Msg")){
								JSONObject orderObj=jsonObj.getJSONObject("Msg");
								double latiDouble=0;
								if(orderObj.has("Latitude")){
									latiDouble=Double.parseDouble(orderObj.getString("Latitude"));
								}
								drawDriver.setLati(latiDouble);
							
								double longiDouble=0;
								if(orderObj.has("Longitude")){
									longiDouble=Double.parseDouble(orderObj.getString("Longitude"));
								}
								drawDriver.setLongi(longiDouble);
								
								// Arguments go in longitude, latitude order for each point.
								double distanceDouble=myApp.getShortDistance(longiDouble, latiDouble, myApp.getCurLocation().getLongitude(), myApp.getCurLocation().getLatitude());
								
								drawDriver.setDistance((int)distanceDouble);
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
			return null;
		}

	}
}
