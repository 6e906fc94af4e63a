/*
 * Holds the passenger app's process-wide state and settings, and bundles helpers that activities
 * and services reach through the Application object. onCreate must run first: it starts the map
 * SDK, the location service, push and the image loader, and it assigns prefs and the static
 * context, which almost every other method depends on. Most persisted values live in the default
 * SharedPreferences under fixed keys. Session objects such as the current passenger, shop, orders
 * and driver lists are cached in fields, and some getters rebuild them lazily from those
 * preferences. Chat messages, contacts, saved addresses and history orders go to a SQLite database
 * that each call opens and closes. Network code covers a cached server socket chosen from a
 * per-city list, plain HTTP image download and XMPP logout.
 */
package com.evdevik.android.taxi.passenger.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.example.util.WindowUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.Activity01;
import com.evdevik.android.taxi.passenger.activity.ActivityAlertDialog;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Advertisement;
import com.evdevik.android.taxi.passenger.entity.Brand;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.CarModel;
import com.evdevik.android.taxi.passenger.entity.CarType;
import com.evdevik.android.taxi.passenger.entity.City;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.ErrorMsg;
import com.evdevik.android.taxi.passenger.entity.MarriageCompany;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Province;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopAdvert;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.im.ActivityFormClient;
import com.evdevik.android.taxi.passenger.im.DatabaseHelper;
import com.evdevik.android.taxi.passenger.im.Msg;
import com.evdevik.android.taxi.passenger.im.XmppTool;
import com.evdevik.android.taxi.passenger.receiver.ReceiverAlarm;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.service.ServiceDriverComeTimeLong;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constant makes its members, such as BAIDU_OFFLINE_MAP_DATA_PATH, SHENZHEN_CENTER
 * and the table column classes, usable here without qualification. Many public fields also have
 * getters and setters, and both paths read and write the same value.
 */
public class MyApp extends Application implements Constant {
	public static final String ENCODING = "GBK";

	/** 当前底层命令类型 */
	public String socketCMDType;
	
	private static final String LOGTAG = LogUtil.makeLogTag(MyApp.class);
	public BDLocation curLocation;
	public AddressInfo curAddressInfo;
	public TaxiOrder curReserveTaxiOrder;
	public TaxiOrder curTaxiOrder;
	public List<Car> curCarList;
	public List<Driver> curDriverList;
	private Boolean isShowCarNumber = false;
	
	/**
	 * Reads the persisted flag and returns false when it was never set. It dereferences prefs, so
	 * it must not run before onCreate has assigned it.
	 */
	public boolean isShowIndexAdvert() {
		return prefs.getBoolean("showIndexAdvert", false);
	}

	/**
	 * commit() writes synchronously and blocks the caller until the preference file is saved.
	 * Every preference setter in this class uses the same edit-then-commit pattern.
	 */
	public void setShowIndexAdvert(boolean showIndexAdvert) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showIndexAdvert", showIndexAdvert);
		editor.commit();
	}

	public boolean isShowMBIndexAdvert() {
		return prefs.getBoolean("showMBIndexAdvert", false);
	}

	public void setShowMBIndexAdvert(boolean showMBIndexAdvert) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showMBIndexAdvert", showMBIndexAdvert);
		editor.commit();
	}
	
	public String getOtherCity() {
		return otherCity;
	}
	
	public String getHomeCity() {
		return homeCity;
	}

	public String getCompanyCity() {
		return companyCity;
	}

	public void setOtherCity(String city) {
		otherCity = city;
	}
	public void setCompanyCity(String city) {
		 companyCity = city;
	}
	public void sethomeCity(String home) {
		 homeCity = home;
	}
	
	public String getStartCity() {
		return startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}
	
	public boolean isNearby = false;
	public boolean isSuperMember=false;           //是否是超级会员
	public boolean showHistoryOrderDriverLocation = false;
	
	public float news_version = 0f;
	/**从历史订单中得到的司机*/
	public Driver historyDriver = null;
	public boolean hadNewNews = false;			
	private List<ProductCategory> MBCategorylist; //大类，首页菜单用
	private List<ShopAdvert> smallAdvertList; //小广告
	private String startCity;
	private String endCity;
	private String otherCity;
	private String companyCity;
	private String  homeCity;
	/**
	 * 价格
	 */
	
	private String noVipRadio = "0";
	private String vipRadio = "0";
	
	private String marryPrice = "0"; //婚车
	/**
	 * md5
	 */
	private String md5Key;
	
	/**
	 * 关闭乘客下单
	 */
	
	private boolean closePassenger;
	/**
	 * 关闭乘客下单的提示信息
	 */
	
	private String closePassengerMsg;
	
	/**
	 * 附近兴趣点数据
	 */
	List<PoiInfo> poiInfoList;
	/**
	 * 车辆颜色
	 */
	public String[] colorArray;
	/**
	 * 婚庆公司数组信息
	 */
	public  String[] marriageCompanyArray;
	/**
	 * 车型信息
	 */
	public  String[] carModelArray;
	/**
	 * 车辆品牌信息
	 */
	public  String[] brandArray;
	public List<MarriageCompany> marriageCompanyList;
	public List<Brand> brandList;//品牌
	public List<CarModel> carModelList;//车型
	private List<CarType> carTypeList;// 类型
	public Bitmap selectAlbumPhotoBitmap;//选取的照片
	/**
	 * Static and created once, so every caller in the process sees the same list until
	 * setListErrorMsg replaces it.
	 */
	public static  LinkedList<ErrorMsg> listErrorMsg = new LinkedList<ErrorMsg>();//返回的错误信息。
	private List<TaxiOrder> taxOrderlist;//保存订单列表
	/**
	 * Stays null until getClickPayOrderIds first creates it.
	 */
	private List<String> clickPayOrderIds = null;//保存点击支付的订单编号
	
	private Advertisement advertisement; //首页广告
	private boolean  isHomeActivity;
	private boolean  isBackground; //是否处于后台
	
	/**
	 * Static mirror of isBackground, kept in step by setBackground.
	 */
	public static boolean  isBackgroudStatic; //是否处于后台
	
	public List<CarType> getCarTypeList() {
		return carTypeList;
	}

	public void setCarTypeList(List<CarType> carTypeList) {
		this.carTypeList = carTypeList;
	}

	public List<TaxiOrder> getTaxOrderlist() {
		return taxOrderlist;
	}

	public void setTaxOrderlist(List<TaxiOrder> taxOrderlist) {
		this.taxOrderlist = taxOrderlist;
	}

	/**
	 * Creates the list on first use so callers can add to it without a null check. After
	 * setClickPayOrderIds(null), the next call starts a fresh empty list.
	 */
	public List<String> getClickPayOrderIds() {
		if(clickPayOrderIds == null){
			clickPayOrderIds = new ArrayList<String>();
		}
		return clickPayOrderIds;
	}

	public void setClickPayOrderIds(List<String> clickPayOrderIds) {
		this.clickPayOrderIds = clickPayOrderIds;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}
	
	
	public boolean isHomeActivity() {
		return isHomeActivity;
	}


	public void setHomeActivity(boolean isHomeActivity) {
		this.isHomeActivity = isHomeActivity;
	}

	
	
	public boolean isBackground() {
		return isBackground;
	}

	/**
	 * Also writes the static copy, so code without a MyApp reference can read the background state
	 * through isBackgroudStatic.
	 */
	public void setBackground(boolean isBackground) {
		isBackgroudStatic = isBackground;
		this.isBackground = isBackground;
	}

	/**
	 * Never returns null. An empty TaxiOrder is created on first access and kept, so callers keep
	 * filling one shared order object until the setter replaces it.
	 */
	public TaxiOrder getCurReserveTaxiOrder() {
		if(curReserveTaxiOrder==null){
			curReserveTaxiOrder = new TaxiOrder();
		}
		return curReserveTaxiOrder;
	}

	public void setCurReserveTaxiOrder(TaxiOrder curReserveTaxiOrder) {
		this.curReserveTaxiOrder = curReserveTaxiOrder;
	}

	/**
	 * Same lazy creation as the reserve order: the first access creates an empty TaxiOrder that
	 * every caller then shares.
	 */
	public TaxiOrder getCurTaxiOrder() {
		if(curTaxiOrder==null){
			curTaxiOrder = new TaxiOrder();
		}
		return curTaxiOrder;
	}

	public void setCurTaxiOrder(TaxiOrder curTaxiOrder) {
		this.curTaxiOrder = curTaxiOrder;
	}

	public AddressInfo getCurAddressInfo() {
		return curAddressInfo;
	}

	public void setCurAddressInfo(AddressInfo curAddressInfo) {
		this.curAddressInfo = curAddressInfo;
	}


	public List<Car> getCurCarList() {
		return curCarList;
	}

	public void setCurCarList(List<Car> curCarList) {
		this.curCarList = curCarList;
	}




	public BDLocation getCurLocation() {
		return curLocation;
	}

	public void setCurLocation(BDLocation curLocation) {
		this.curLocation = curLocation;
	}



	public Boolean getIsShowCarNumber() {
		return isShowCarNumber;
	}

	public void setIsShowCarNumber(Boolean isShowCarNumber) {
		this.isShowCarNumber = isShowCarNumber;
	}

	private String localhostFilePath;
	public String getLocalhostFilePath() {
		return localhostFilePath;
	}

	public void setLocalhostFilePath(String localhostFilePath) {
		this.localhostFilePath = localhostFilePath;
	}
	private List<City> cityList;
	private String verificationCode;
	private Driver driver;
	private List<Driver> driverList;
	private Drawable drawableInComing;
	private Drawable drawableOutGoing;
	

	/**
	 * Builds the city list once and caches it in cityList. It first tries the string stored under
	 * editorCity. Without that string it downloads from the url_city resource, only when a network
	 * is up, and writes the result back in compact form. It returns null when there is no cache,
	 * no network or an empty download, and the next call tries again.
	 */
	public List<City> getCityList() {
		if (cityList == null) {
			String editorCity = getEditorCitys();
			if (editorCity == null) {
				String path = getResources().getString(R.string.url_city);
				if (isNetworkAvailable()) {
					cityList = MyUtil.getCityList(path);
				}
				if (cityList != null) {
					// Each city becomes provinceName,provinceId,cityName,cityId,ip,port followed
					// by '#'. For example, province P with id 1 and city C with id 2 on host h,
					// port 9000, gives P,1,C,2,h,9000#.
					String temp = "";
					for (City city : cityList) {
						temp = temp + city.getProvince().getName() + "," + city.getProvince().getId() + ","
								+ city.getName() + "," + city.getId() + "," + city.getIp() + "," + city.getPort() + "#";
					}
					// A download that yields no cities leaves the preference unset, so the next
					// cold call downloads again.
					if (temp.length() > 0) {
						setEditorCitys(temp);
					}
				}
			} else {
				// split drops the trailing empty piece, so P,1,C,2,h,9000# gives one record.
				// Fields are then read by fixed position 0 to 5, which must match the order
				// written above.
				String[] cityArray = editorCity.split("#");
				cityList = new ArrayList<City>();
				for (String s : cityArray) {
					String[] cityTemp = s.split(",");
					Province province = new Province();
					province.setId(new Integer(cityTemp[1]));
					province.setName(new String(cityTemp[0]));
					Integer cityId = new Integer(cityTemp[3]);
					String cityName = new String(cityTemp[2]);
					String IP = new String(cityTemp[4]);
					String PORT = new String(cityTemp[5]);
					City city = new City(cityId,cityName,IP,PORT,province);
					cityList.add(city);
				}
			}
		}
		return cityList;

	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public List<Driver> getDriverList() {
		return driverList;
	}

	public void setDriverList(List<Driver> driverList) {
		this.driverList = driverList;
	}

	public Drawable getDrawableInComing() {
		return drawableInComing;
	}

	public void setDrawableInComing(Drawable drawableInComing) {
		this.drawableInComing = drawableInComing;
	}

	public Drawable getDrawableOutGoing() {
		return drawableOutGoing;
	}

	public void setDrawableOutGoing(Drawable drawableOutGoing) {
		this.drawableOutGoing = drawableOutGoing;
	}
	
	/**
	 * Runs once per process before any activity or service. The order matters because later
	 * methods here use prefs, mContext, the image loader and the map SDK, all set up in this
	 * method.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The Baidu map SDK must be initialized with the application context before any map view
		// or search object is created.
		SDKInitializer.initialize(this);
		try {
			// Loading AsyncTask on the main thread first binds its static handler to the main
			// looper. Tasks later started from background threads then still deliver results on
			// the UI thread.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// 启动后台定位服务
		startService(new Intent(this, ServiceBdLocation.class));
		
		// prefs is assigned only here. The location service started just above is created later on
		// the main thread, after this method returns, so it can already rely on prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Static copy returned by getAppContext for code that has no Context; it is null until
		// this line runs.
		mContext = this;
	/**
	 * JPUSH 极光推送
	 */
	System.out.println("------init jpush---------");
	 // Debug mode is switched on before init, so the push SDK logs from its start.
	 JPushInterface.setDebugMode(true);
     JPushInterface.init(this);
     
    /**
     * 历史城市记录
     */
     historyShare = this.getSharedPreferences(HISTORY_SHARE,Context.MODE_PRIVATE);
     
     // Default options for every ImageLoader display call that passes none. They set placeholder,
     // empty-URI and error drawables, RGB_565 decoding at 2 bytes per pixel instead of 4 for
     // ARGB_8888, and caching both in memory and on disk.
     DisplayImageOptions options = new DisplayImageOptions.Builder()
     .showStubImage(R.drawable.ic_stub)          // 设置图片下载期间显示的图片
     .showImageForEmptyUri(R.drawable.ic_empty)  // 设置图片Uri为空或是错误的时候显示的图片
     .showImageOnFail(R.drawable.ic_error)       // 设置图片加载/解码过程中错误时候显示的图片
     .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
     .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
     .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
     .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
     .build();
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Uses three worker threads at lowered priority, LIFO order so the most recently queued
		// image loads first, MD5 hashes of URLs as cache file names, and a 5 s connect and 30 s
		// read timeout. The frequency-limited memory cache holds 2 * 1024 * 1024 = 2,097,152
		// bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 2)//线程优先级
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.discCacheSize(50 * 1024 * 1024)//硬盘存储
		.discCacheFileNameGenerator(new Md5FileNameGenerator())//设置缓存文件的名字
		.tasksProcessingOrder(QueueProcessingType.LIFO)//线程队列
		.discCacheFileCount(100) //缓存文件的最大个数
		.discCache(new UnlimitedDiskCache(cacheDir))
		.defaultDisplayImageOptions(options)
		.imageDownloader(new BaseImageDownloader(getApplicationContext(),5*1000,30*1000))
		.writeDebugLogs() // 输出调试日志
		.build();        
        // ImageLoader is a singleton, and displaying through getInstance() before this init
        // throws. Nothing may show images through it until onCreate reaches this line.
        ImageLoader.getInstance().init(config);
       		
	}

	/**
	 * 存储开始流动城市记录
	 * @param adrees
	 * @param cityName
	 */
	public void putStartNewHistoryCity(String adrees,String cityName){
		// Writes to the separate his_share preference file, keyed by the address string. These
		// entries stay apart from prefs, so logout, which clears only prefs, leaves them.
		historyShare.edit().putString(adrees, cityName).commit();
	};
	
	/**
	 * 获取开始流动城市记录
	 * @param adrees
	 * @return
	 */
	public String getStartNewHistoryCity(String adrees){
		String city;
		// Returns the empty string, not null, for an address that was never stored.
		city = historyShare.getString(adrees, "");
		return city;
	};
	
	/**
	 * 存储接单地点城市
	 * @param adrees
	 * @param cityName
	 */
	public void putEndNewHistoryCity(String adrees,String cityName){
		// Uses the same file and key space as putStartNewHistoryCity, so a start record and an end
		// record for the same address overwrite each other.
		historyShare.edit().putString(adrees, cityName).commit();
	};
	
	/**
	 * 获取接单地点城市
	 * @param adrees
	 * @return
	 */
	public String getEndNewHistoryCity(String adrees){
		String city;
		city = historyShare.getString(adrees, "");
		return city;
	};
	
	/**
	 * 我预约的列表
	 */
	private boolean isReservationMineHasNew = false; 
	/**
	 * 他人预约列表
	 */
	private boolean isReservationOthersHasNew = false; 
	public boolean isReservationMineHasNew(){
		return isReservationMineHasNew;
	}
	public void setReservationMineHasNew(boolean isReservationMineHasNew){
		this.isReservationMineHasNew = isReservationMineHasNew;
	}
	public boolean isReservationOthersHasNew(){
		return isReservationOthersHasNew;
	}
	public void setReservationOthersHasNew(boolean isReservationOthersHasNew){
		this.isReservationOthersHasNew = isReservationOthersHasNew;
	}
	
	private boolean isCurrentReservationListActivity;
	public boolean isCurrentReservationListActivity() {
		return isCurrentReservationListActivity;
	}

	public void setCurrentReservationListActivity(
			boolean isCurrentReservationListActivity) {
		this.isCurrentReservationListActivity = isCurrentReservationListActivity;
	}

	public String[] getReservationOrderDetail() {
		return reservationOrderDetail;
	}

	public void setReservationOrderDetail(String[] reservationOrderDetail) {
		this.reservationOrderDetail = reservationOrderDetail;
	}

	private String[] reservationOrderDetail;//查订单详情 
	public int getReceivedNetworkNotAvailableCount() {
		return receivedNetworkNotAvailableCount;
	}

	public void setReceivedNetworkNotAvailableCount(
			int receivedNetworkNotAvailableCount) {
		this.receivedNetworkNotAvailableCount = receivedNetworkNotAvailableCount;
	}

	public boolean isAutoCreatedAndVabrated() {
		return autoCreatedAndVabrated;
	}

	public void setAutoCreatedAndVabrated(boolean autoCreatedAndVabrated) {
		this.autoCreatedAndVabrated = autoCreatedAndVabrated;
	}

	String[] optionalPlaces; //自动补齐地址 
	public String[] getOptionalPlaces() {
		return optionalPlaces;
	}

	public void setOptionalPlaces(String[] optionalPlaces) {
		this.optionalPlaces = optionalPlaces;
	}

	private int receivedNetworkNotAvailableCount;
	private boolean autoCreatedAndVabrated;
	/**
	 * 是否androidpn模拟登录到服务器的标志位
	 */
	public boolean isAndroidpnLogin() {
		return isAndroidpnLogin;
	}

	public void setAndroidpnLogin(boolean isAndroidpnLogin) {
		this.isAndroidpnLogin = isAndroidpnLogin;
	}

	private final String PREFS_NAME = "TAXI_PASSENGER";
	private boolean isAndroidpnLogin;
	private int appStatus = 1;
	private boolean bUploadLocationInfo;
	public int oldBicycle;
	public Location myLocation;
	private String currentOrderInfo[];//保存当前订单的信息
	private JSONArray reservationOrders; //我预约的
	private JSONArray historyOrders; //历史订单
	
	private String lastDistanceBetweenDriverAndPassenger; //司机和旅客的距离

	public String getLastDistanceBetweenDriverAndPassenger() {
		return lastDistanceBetweenDriverAndPassenger;
	}

	public void setLastDistanceBetweenDriverAndPassenger(
			String lastDistanceBetweenDriverAndPassenger) {
		this.lastDistanceBetweenDriverAndPassenger = lastDistanceBetweenDriverAndPassenger;
	}

	public String[] getCurrentOrderInfo() {
		return currentOrderInfo;
	}

	public void setCurrentOrderInfo(String[] currentOrderInfo) {
		this.currentOrderInfo = currentOrderInfo;
	}

	public JSONArray getReservationOrders() {
		return reservationOrders;
	}

	public void setReservationOrders(JSONArray reservationOrders) {
		this.reservationOrders = reservationOrders;
	}

	public JSONArray getHistoryOrders() {
		return historyOrders;
	}

	public void setHistoryOrders(JSONArray historyOrders) {
		this.historyOrders = historyOrders;
	}

	private Location myCurrentLocation;	//由系统获得的位置信息。

	public Location getMyCurrentLocation() {
		return myCurrentLocation;
	}

	public void setMyCurrentLocation(Location myCurrentLocation) {
		this.myCurrentLocation = myCurrentLocation;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public boolean isbUploadLocationInfo() {
		return bUploadLocationInfo;
	}

	public void setbUploadLocationInfo(boolean bUploadLocationInfo) {
		this.bUploadLocationInfo = bUploadLocationInfo;
	}

	private int tipMoney = 0;
	private String destination = null;
	private String destinationLatLongtiStr = null;
	private boolean newOrderCountDown = true;
	/**
	 * Sound pool with up to 10 simultaneous streams on the system stream. A sound can be played
	 * only after initSoundPool has loaded it and stored its id in oldBicycle.
	 */
	public SoundPool sound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	/**
	 * Cached by getSocket and replaced by reconnectSocket; null until the first successful
	 * connect.
	 */
	public Socket socket = null;
	/**
	 * Counts socket reconnect attempts. Only setReconnectCount lowers it, so once it reaches 4 no
	 * further reconnects are tried.
	 */
	private int reconnectCount = 0;
	private Passenger curPassenger = null;
	private Passenger servicePassenger;
	public String userNameCurrentTalkingTo;
	public boolean myPosLocked;
	private Shop curShop = null;
	public String curActivity;
	public SharedPreferences prefs;
	public SharedPreferences prefsP2P;
	private String HISTORY_SHARE = "his_share";
	private SharedPreferences historyShare = null;
	public boolean isCityService = false;
	private static Context mContext;
	public int myLostTime = 0;

	private JSONArray DriverGPSList;
	private JSONObject driverJson;
	public String currentActivity = "";
	/**
	 * 服务器是否有新消息. 
	 * If the passenger get self's orders from server, this attribute means whether have new news
	 */
	public boolean hasNewMsg = false;
	public List<Msg> listMsg = new ArrayList<Msg>();
	
	private boolean isOpenThreadReceive = false;
	public boolean isOpenThreadReceive() {
		return isOpenThreadReceive;
	}

	public void setOpenThreadReceive(boolean isOpenThreadReceive) {
		this.isOpenThreadReceive = isOpenThreadReceive;
	}

	public String getNoVipRadio() {
		return noVipRadio;
	}

	public void setNoVipRadio(String noVipRadio) {
		this.noVipRadio = noVipRadio;
	}

	public String getVipRadio() {
		return vipRadio;
	}

	public void setVipRadio(String vipRadio) {
		this.vipRadio = vipRadio;
	}

	public String getMarryPrice() {
		return marryPrice;
	}

	public void setMarryPrice(String marryPrice) {
		this.marryPrice = marryPrice;
	}

	public String[] getColorArray() {
		return colorArray;
	}

	public void setColorArray(String[] colorArray) {
		this.colorArray = colorArray;
	}

	public String[] getMarriageCompanyArray() {
		return marriageCompanyArray;
	}

	public void setMarriageCompanyArray(String[] marriageCompanyArray) {
		this.marriageCompanyArray = marriageCompanyArray;
	}

	public String[] getCarModelArray() {
		return carModelArray;
	}

	public void setCarModelArray(String[] carModelArray) {
		this.carModelArray = carModelArray;
	}

	public List<MarriageCompany> getMarriageCompanyList() {
		return marriageCompanyList;
	}

	public void setMarriageCompanyList(List<MarriageCompany> marriageCompanyList) {
		this.marriageCompanyList = marriageCompanyList;
	}

	public List<CarModel> getCarModelList() {
		return carModelList;
	}

	public void setCarModelList(List<CarModel> carModelList) {
		this.carModelList = carModelList;
	}

	public List<Brand> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<Brand> brandList) {
		this.brandList = brandList;
	}

	public String[] getBrandArray() {
		return brandArray;
	}

	public void setBrandArray(String[] brandArray)  {
		this.brandArray = brandArray;
	}
	
	public Bitmap getSelectAlbumPhotoBitmap() {
		return selectAlbumPhotoBitmap;
	}
	
	public void setSelectAlbumPhotoBitmap(Bitmap selectAlbumPhotoBitmap) {
		this.selectAlbumPhotoBitmap = selectAlbumPhotoBitmap;
	}

	public static LinkedList<ErrorMsg> getListErrorMsg() {
		return listErrorMsg;
	}

	public static void setListErrorMsg(LinkedList<ErrorMsg> listErrorMsg) {
		MyApp.listErrorMsg = listErrorMsg;
	}
	
	public int getTipMoney() {
		return tipMoney;
	}

	public void setTipMoney(int tipMoney) {
		this.tipMoney = tipMoney;
	}
	
	public String getDestinationLatLongtiStr() {
		return destinationLatLongtiStr;
	}

	public void setDestinationLatLongtiStr(String destination) {
		this.destinationLatLongtiStr = destination;
	}
	
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	private String strNewOrderCode;
	public String getStrNewOrderCode() {
		return strNewOrderCode;
	}

	public void setStrNewOrderCode(String strNewOrderCode) {
		this.strNewOrderCode = strNewOrderCode;
	}
	
	public boolean isNewOrderCountDown() {
		return newOrderCountDown;
	}

	public void setNewOrderCountDown(boolean newOrderCountDown) {
		this.newOrderCountDown = newOrderCountDown;
	}

	private Toast toast;
	public Toast getToast() {
		return toast;
	}
	public Activity01 activity01;
	public JSONArray getDriverGPSList() {
		return DriverGPSList;
	}

	public void setDriverGPSList(JSONArray driverGPSList) {
		DriverGPSList = driverGPSList;
	}

	public JSONObject getDriverJson() {
		return driverJson;
	}

	public void setDriverJson(JSONObject driverJson) {
		this.driverJson = driverJson;
	}

	public String getPREFS_NAME() {
		return PREFS_NAME;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	private String startPlace;
	/**
	 * Reuses one Toast for every message, so new text replaces what is on screen instead of
	 * queuing another toast. The Toast is created lazily with the application context and
	 * LENGTH_LONG.
	 */
	public void displayToast(String str){
		if(toast==null){
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		}
		toast.setText(str);
		toast.show();
	}
	
	/**
	 * Writes the four basic account keys in one commit. getAccount reads them back, with resource
	 * hint strings as defaults.
	 */
	public void setAccount(String contactName, String contactPhone,String password, String type){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("contactName", contactName);
		editor.putString("contactPhone", contactPhone);
		editor.putString("password", password);
		editor.putString("type", type);
		editor.commit();
	}
	
	public void setAccount(String sex){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sex", sex);
		editor.commit();
	}
	
	public void setAccountAge(String age){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("age", age);
		editor.commit();
	}
	
	/**
	 * Makes two separate commits: first the four shared keys through the four-argument overload,
	 * then label and imagePath.
	 */
	public void setAccount(String contactName, String contactPhone,String password, String type, String label, String imagePath){
		setAccount(contactName, contactPhone, password, type);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("label", label);
		editor.putString("imagePath", imagePath);
		editor.commit();
	}
	/**
	 * Unlike the other overloads, this one stores sex and age instead of type, in a single commit.
	 */
	public void setAccount(String contactName, String contactPhone,String password, String sex, String age){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("contactName", contactName);
		editor.putString("contactPhone", contactPhone);
		editor.putString("password", password);
		editor.putString("sex", sex);
		editor.putString("age", age);
		editor.commit();
	}
	
	/**
	 * 保存到首选项表中
	 * @param contactName
	 * @param contactPhone
	 * @param password
	 * @param type
	 */
	public void setAccount(String contactName, String contactPhone,String password, String type, String label, String imagePath, String weixin){
		// Same two-commit pattern as the six-argument overload, with weixin added to the second
		// commit.
		setAccount(contactName, contactPhone, password, type);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("label", label);
		editor.putString("imagePath", imagePath);
		editor.putString("weixin", weixin);
		editor.commit();
	}
	
	public void setAccountPhone(String contactPhone){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("contactPhone", contactPhone);
		editor.commit();
	}
	
	/**
	 * Returns nine values at fixed positions: 0 name, 1 phone, 2 password, 3 type, 4 label, 5
	 * imagePath, 6 weixin, 7 sex, 8 age. Missing keys fall back to hint strings from resources,
	 * type to "00" and imagePath to the empty string. Callers can detect unset fields by comparing
	 * against the hints.
	 */
	public String[] getAccount(){
		String contactName = prefs.getString("contactName", getResources().getString(R.string.name_hint));
		String contactPhone = prefs.getString("contactPhone", getResources().getString(R.string.phone_hint));
		String password = prefs.getString("password", getResources().getString(R.string.password_hint));
		String type = prefs.getString("type", "00");
		String label = prefs.getString("label", getResources().getString(R.string.label_hint));
		String imagePath = prefs.getString("imagePath", "");
		String weixin = prefs.getString("weixin", getResources().getString(R.string.weixin_hint));
		String sex = prefs.getString("sex", getResources().getString(R.string.sex));
		String age = prefs.getString("age", getResources().getString(R.string.age));
		return new String[]{contactName, contactPhone, password, type, label, imagePath, weixin, sex, age};
	}
	
	/**
	 * 获取本机手机号，去掉+86前缀
	 * @return
	 */
	public String getPhoneNum(){
		// getLine1Number may return null, for example when the SIM does not expose its number, and
		// then the phone hint resource is returned. An empty string is passed through unchanged.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		String phoneNum = tm.getLine1Number();
		if(phoneNum!=null){
			// Only a leading +86 is stripped: "+86" followed by 11 digits gives the 11 digits. A
			// number without that prefix, or with +86 elsewhere, is returned as is.
			if(phoneNum.indexOf("+86")==0){
				phoneNum= phoneNum.substring(3);
			}
		}else{
			phoneNum = getResources().getString(R.string.phone_hint);
		}
		return phoneNum;
	}
	
	/**
	 * 获取唯一用户名，不存在时用当前时间和随机数生成并保存
	 * @return
	 */
	public String getUsername(){
		// The candidate is the current epoch time in milliseconds followed by the number from
		// getRandom, so 13 time digits plus 5 or 6 random digits.
		String temp = "";
		Time time = new Time();
		time.setToNow();
		temp = String.valueOf(time.toMillis(false));
		int random = getRandom();
		temp = temp + random;
        
       // The candidate is stored only when UNIQUE_USERNAME is absent, so the first value sticks
       // and later candidates are discarded. logout removes this key, so a new name is generated
       // after logging out.
       if(!prefs.contains("UNIQUE_USERNAME")){//不存在的话 就添加
    	   SharedPreferences.Editor editor = prefs.edit();
    	   editor.putString("UNIQUE_USERNAME", temp);
    	   editor.commit();
       }
        
       return prefs.getString("UNIQUE_USERNAME", temp);
        
       
	}
	
	/**
	 * 由打乱后的0-9取前6位组成随机数
	 * @return
	 */
	public int getRandom(){
		// Index 0 keeps its default 0, so the array holds each digit 0 to 9 exactly once.
		int [] array = new int[10];  //声明数组：即随机个数
		array[1]=1;
		array[2]=2;
		array[3]=3;
		array[4]=4;
		array[5]=5;
		array[6]=6;
		array[7]=7;
		array[8]=8;
		array[9]=9;
		int i;
		int index;
		int temp;
		int result=0;
		int randresult=0;
		Random rand=new Random();
		
		//用随机数生成器对数组进行随机打乱
		for(i=10; i>1; i--){
			// Fisher-Yates shuffle: for i from 10 down to 2, position i-1 is swapped with a random
			// position below i. Every ordering of the ten digits is equally likely.
			index = rand.nextInt(i);
			temp = array[index];
			array[index]=array[i-1];
			array[i-1]=temp;
		}
		for( i=0; i<6; i++){
			// The first six shuffled digits form the number; for example 4,0,7,1,9,2 gives 407192.
			// The digits are distinct, and a leading 0 yields a five-digit value, so results range
			// from 12345 to 987654.
			randresult=randresult*10+array[i];
		}
		result = randresult;
		System.out.println("---------result:"+result);
		return result;
	}
	
	/**
	 * 检查该号码是否已存在于通讯录中
	 * @param phoneNum
	 * @return
	 */
	public boolean isExistInContacts(String phoneNum){
		return false;
	}
	
	public void addContact(String phoneNum, String name){
		
        // Builds one batch so the raw contact and its data rows are applied together. Each data
        // row refers back to operation index 0, the raw-contact insert, to get its id. Null
        // account type and name make a local contact that no sync account owns.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 
        
        ops.add(ContentProviderOperation.newInsert( ContactsContract.RawContacts. CONTENT_URI ) 
                .withValue(ContactsContract.RawContacts. ACCOUNT_TYPE, null) 
                .withValue(ContactsContract.RawContacts. ACCOUNT_NAME, null) 
                .build()); 
        
        // A null name or number leaves that data row out, so the contact may end up with only a
        // name, only a number, or neither.
        if (name != null) { 
                ops.add(ContentProviderOperation 
                        .newInsert(android.provider.ContactsContract.Data.CONTENT_URI) 
                        .withValueBackReference( 
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 
                                0) 
                        .withValue( 
                                ContactsContract.Data.MIMETYPE, 
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) 
                        .withValue( 
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, 
                                name).build()); 
        } 
        
        if (phoneNum != null) { 
                ops.add(ContentProviderOperation 
                        .newInsert(ContactsContract.Data.CONTENT_URI) 
                        .withValueBackReference( 
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 
                                0) 
                        .withValue( 
                                ContactsContract.Data.MIMETYPE, 
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) 
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, 
                                phoneNum) 
                        .withValue( 
                                ContactsContract.CommonDataKinds.Phone.TYPE, 
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) 
                        .build()); 
        } 
        try { 
                // applyBatch needs the contacts write permission. Any failure, including a missing
                // permission, is caught and shown as a short toast with the exception message.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops); 
                displayToast("添加成功！");
        } catch (Exception e) { 
                e.printStackTrace(); 
                Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show(); 
        } 
	}
	
	public boolean isOrderBroadcast(String type){
		boolean result = false;
		// Only the exact code "B" counts as a broadcast order. type must not be null.
		if(type.equals("B")){
			result = true;
		}
		return result;
	}
	
	public boolean isNetworkAvailable(){
		ConnectivityManager manger = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports false when there is no active network. It also reports false when a network
		// exists but is not yet connected.
		NetworkInfo info = manger.getActiveNetworkInfo();
		return(info != null && info.isConnected());
	}
	
	//判断服务是否运行
	public boolean isServiceRunning(String serviceName){
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Full class names are compared, and any
		// match makes the result true.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())){
				isServiceRunning = true;
			}
		}
		return isServiceRunning;
	}
	
	//检测用户资料是否完善
	public boolean isProfileNotCompleted(){
		String initRealName = getResources().getString(R.string.name_hint);
		String initPhoneNum = getResources().getString(R.string.phone_hint);
		String initPassword = getResources().getString(R.string.password_hint);
		// A profile counts as incomplete while its name, phone or password still equals the hint
		// default that getAccount returns for a key that was never saved.
		if(getAccount()[0].equals(initRealName)||getAccount()[1].equals(initPhoneNum)||getAccount()[2].equals(initPassword)){
			return true;
		}else{
			return false;
		}
	}

	public int getPlainResponse(String response){
		// A trimmed "2" maps to 2. Everything else, null included, maps to 1.
		if(response!=null && response.trim().equals("2"))
			return 2;
		else
			return 1;
	}

	public boolean isOfflineMapExists(){
		// Checks only that the path exists; it does not look at the contents.
		File file = new File(BAIDU_OFFLINE_MAP_DATA_PATH);
		return file.exists();
	}

	public boolean isOfflineMapNewest(){
		return true;
	}

	/**
	 * Searches the cached GPS JSON list in order for the first entry whose driverId equals the
	 * argument. It stores that entry through setDriverJson and returns true. When the list is null
	 * or nothing matches, it returns false and leaves driverJson unchanged.
	 */
	public boolean pickUpDriverForDriverGpsList(int driverId){
		boolean result = false;
		JSONArray array = getDriverGPSList();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				JSONObject obj = (JSONObject)array.opt(i);
				try {
					// An entry without an integer driverId throws JSONException, which is logged,
					// and the scan continues with the next entry.
					if(obj.getInt("driverId")==driverId){
						setDriverJson(obj);
						result = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Runs the same search over the Driver list, matching by car code, and the first hit becomes
	 * the current driver through setDriver. The loop before the search only logs every car code.
	 */
	public boolean pickUpDriverForDriverGpsList(String carCode){
		boolean result = false;
		Log.d("TAXI_PASSENGER", "pickUpDriverForDriverGpsList===");
		List<Driver> array = getDriverList();
		if(array!=null){
		
			for (Driver driver : array) {
				Log.d("TAXI_PASSENGER", driver.getCarCode());
			}
			for(int i=0;i<array.size();i++){
				Driver obj = (Driver) array.get(i);
				try {
					// A driver whose car code is null throws here; the catch logs it and moves to
					// the next driver.
					if(obj.getCarCode().equals(carCode)){
						setDriver(obj);
						result = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public String getRemoteFileMD5String(){
		// Returns null until setRemoteFileMD5String has stored a value.
		return prefs.getString("REMOTE_MD5_STRING", null);
	}	

	/**
	 * Passing null removes the key, so the getter returns null again rather than a stored empty
	 * value.
	 */
	public void setRemoteFileMD5String(String str){
		SharedPreferences.Editor editor = prefs.edit();
		if(str==null)
			editor.remove("REMOTE_MD5_STRING");
		else
			editor.putString("REMOTE_MD5_STRING", str);
		editor.commit();
	}	

	public void setRemoteUpdateVersionAddress(String str){
		SharedPreferences.Editor editor = prefs.edit();
		if(str==null)
			editor.remove("remoteUpdateVersionAddress");
		else
			editor.putString("remoteUpdateVersionAddress", str);
		editor.commit();
	}	

	public String getRemoteUpdateVersionAddress(){
		return prefs.getString("remoteUpdateVersionAddress", null);
	}

	/**
	 * Parses with the deprecated Date(String) constructor, which throws IllegalArgumentException
	 * on text it cannot read. Shows month, day, hour and minute in the device time zone.
	 */
	public String formatTime(String string){
		Time time = new Time();
		@SuppressWarnings("deprecation")
		Date date = new Date(string);
		time.set(date.getTime());
		return time.format("%m月%d日 %H:%M");
	}

	public String formatTime3(String string){
		Time time = new Time();
		// The input is epoch milliseconds as text. A non-numeric string throws
		// NumberFormatException.
		time.set(Long.parseLong(string));
		return time.format("%m月%d日 %H:%M");
	}

	public String formatTime2(String string){
		Time time = new Time();
		time.set(Long.parseLong(string));
		Time currentTime = new Time();
		currentTime.setToNow();
		// The day difference uses Julian day numbers in local time, so 23:59 today and 00:01
		// tomorrow differ by 1. A difference of 0 gives 今天 (today), 1 gives 明天 (tomorrow) and 2
		// gives 后天 (the day after). Past days and days further ahead fall through to month and
		// day.
		int dayDiff = Time.getJulianDay(time.toMillis(false), time.gmtoff) - Time.getJulianDay(currentTime.toMillis(false), currentTime.gmtoff);
		if(dayDiff==0){
			return time.format("今天 %H:%M");
		}else if(dayDiff==1){
			return time.format("明天 %H:%M");
		}else if(dayDiff==2){
			return time.format("后天 %H:%M");
		}
		return time.format("%m月%d日 %H:%M");
	}

	public String formatDriverResponse(String string){
		// "2" means accepted, "1" means rejected, and any other non-null value means no response.
		if(string.equals("2")){
			return "接受";
		}else if(string.equals("1")){
			return "拒绝";
		}else{
			return "无回应";
		}
	}

	/**
	 * Code "B" gives the one-tap call label; every other code gives the designated-driver label.
	 */
	public String convertOrderTypeCodeToText(String str){
		if(isOrderBroadcast(str)){
			return "一键叫车";
		}else{
			return "指定司机";
		}
	}

	/**
	 * Left-pads with zeros only for lengths 2, 3 and 4; other lengths, and numbers already that
	 * long, come back unchanged. For num 7 and length 3, "7" becomes "07" and then "007", while
	 * 12345 with length 4 stays "12345". A minus sign counts as a character, so -5 with length 2
	 * stays "-5".
	 */
	public String formatNumLength(int num, int length) {
		String str = String.valueOf(num);
		if (length == 2) {
			if (str.length() == 1) {
				str = "0" + str;
			}
		} else if (length == 3) {
			if (str.length() == 1) {
				str = "0" + str;
			}
			if (str.length() == 2) {
				str = "0" + str;
			}
		}else if(length == 4){
			if (str.length() == 1) {
				str = "0" + str;
			}
			if (str.length() == 2) {
				str = "0" + str;
			}
			if (str.length() == 3) {
				str = "0" + str;
			}
		}
		return str;
	}

	/**
	 * Flat-earth approximation of the distance in metres between two points, given as longitude
	 * then latitude in degrees. The longitude gap is scaled by the cosine of the first latitude,
	 * the latitude gap is taken along a meridian, and the two are combined with Pythagoras. Two
	 * points on the equator one degree of longitude apart give 6370693.5 × 0.01745329252 ≈ 111,190
	 * m.
	 */
	public double getShortDistance(double lon1, double lat1, double lon2, double lat2
			) {     
	    double DEF_PI = 3.14159265359; //PI  
	    double DEF_2PI= 6.28318530712; // 2*PI  
	    double DEF_PI180= 0.01745329252; // PI/180.0  
	    double DEF_R =6370693.5; // radius of earth     	
	    double ew1, ns1, ew2, ns2;  
	    double dx, dy, dew;  
	    double distance;  
	    // 角度转换为弧度  
	    ew1 = lon1 * DEF_PI180;  
	    ns1 = lat1 * DEF_PI180;  
	    ew2 = lon2 * DEF_PI180;  
	    ns2 = lat2 * DEF_PI180;  
	    // 经度差  
	    dew = ew1 - ew2;  
	    // 若跨东经和西经180 度，进行调整  
	    if (dew > DEF_PI)  
	        dew = DEF_2PI - dew;  
	    else if (dew < -DEF_PI)  
	        dew = DEF_2PI + dew;  
	    // dew was folded into -π..π just above, so longitudes 179 and -179 are 2 degrees apart
	    // rather than 358. cos(ns1) shrinks east-west length towards the poles, using the first
	    // point's latitude only.
	    dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)  
	    dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)  
	    // 勾股定理求斜边长  
	    distance = Math.sqrt(dx * dx + dy * dy);  
	    // The result is never negative, and identical points give 0.
	    return distance;  
	}    

	/**
	 * Posts an otherwise empty notification with DEFAULT_ALL, so the default sound, vibration and
	 * lights fire. It shares the id R.string.app_name with the first sendNotification overload, so
	 * each replaces the other.
	 */
	public void NotificationAlert(){
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
		Notification n = new Notification();
		n.defaults = Notification.DEFAULT_ALL;
		nm.notify(R.string.app_name, n);
	}

	/**
	 * A BitmapDrawable's own bitmap is returned directly. Any other drawable is rendered onto a
	 * new ARGB_8888 bitmap of its intrinsic size, so it needs a positive intrinsic width and
	 * height.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {   
		Bitmap bitmap = null;    
		if (drawable instanceof BitmapDrawable) {      
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;      
			bitmap = bitmapDrawable.getBitmap();    
		} else {      
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),          
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);      
			Canvas canvas = new Canvas(bitmap); 
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());      
			drawable.draw(canvas);    
		}    
		return bitmap;  
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the Application
	 * context, not from an activity. The file URI with the APK MIME type hands the file to the
	 * package installer.
	 */
	public Intent getIntentForInstallApk(String path){
		Intent intent = new Intent(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Returns true only when a download path has been set and a file exists there. The file's
	 * contents are not checked.
	 */
	public boolean isNewEditionDownloadedSuc(){
		boolean result = false;
		if(getLocalhostFilePath()!=null){
			File file = new File(getLocalhostFilePath());
			if(file.exists()){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Does nothing until setLocalhostFilePath has supplied a path. It does not check that the file
	 * exists; isNewEditionDownloadedSuc does that.
	 */
	public void startInstall(){
		String apkPath = getLocalhostFilePath();
		if(apkPath!=null){
			Intent intent = getIntentForInstallApk(apkPath);
			startActivity(intent);
		}
	}

	public void setLaunchCount(int countNum){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("launchCount", countNum);
		editor.commit();
	}

	public int getLaunchCount(){
		return prefs.getInt("launchCount", 0);
	}

	public void setCurDate(String curDate){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("curDate", curDate);
		editor.commit();
	}

	public String getCurDate(){
		return prefs.getString("curDate", null);
	}

	public void setGuideLaunchCount(int countNum){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("guideLaunchCount", countNum);
		editor.commit();
	}

	/**
	 * Defaults to -1, not 0, so callers can tell a count that was never saved from one saved as 0.
	 */
	public int getGuideLaunchCount(){
		return prefs.getInt("guideLaunchCount", -1);
	}

	/**
	 * Passes the text to the dialog activity in the alert_text extra. NEW_TASK is needed to start
	 * an activity from the application context.
	 */
	public void displayAlertDialog(String str){
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), ActivityAlertDialog.class);
		intent.putExtra("alert_text", str);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Stores the coordinates as decimal strings. setLastLatiLongi stores floats under other keys,
	 * so the two pairs are independent.
	 */
	public void saveLastestPlace(double latitude, double longitude){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("latest_latitude", ""+latitude);
		editor.putString("latest_longitude", ""+longitude);
		editor.commit();
	}

	/**
	 * Returns {longitude, latitude}, the reverse of saveLastestPlace's argument order. With
	 * nothing saved, SHENZHEN_CENTER[1] supplies the latitude and [0] the longitude, so that
	 * constant is ordered longitude first.
	 */
	public double[] getLastestPlace(){
		String lati = prefs.getString("latest_latitude", ""+SHENZHEN_CENTER[1]);
		String longi = prefs.getString("latest_longitude", ""+SHENZHEN_CENTER[0]);
		return new double[]{Double.parseDouble(longi), Double.parseDouble(lati)};
	}

	/**
	 * Starts the service only when no running service has its class name. The class name is used
	 * as the intent action, so the intent resolves through the service's intent filter rather than
	 * naming a component.
	 */
	public void startServiceDriverComeTimeLong(){
		String serviceDriverComeTimeLong = ServiceDriverComeTimeLong.class.getName();
		if (!isServiceRunning(serviceDriverComeTimeLong)) {
			Intent intent = new Intent(serviceDriverComeTimeLong);
			startService(intent);
		}
	}
	//通过反射设置对话框的mShowing标志：b为true时置为false，b为false时置为true
	public void setDialogVisible(DialogInterface dialog, boolean b){
		try {  
			// The field is looked up on the dialog class's direct superclass, so this works only
			// when that superclass declares mShowing. Any failure is only logged.
			Field field = dialog.getClass().getSuperclass().getDeclaredField(  
			"mShowing" );  
			field.setAccessible( true );  
			field.set(dialog, b?false:true );  
		} catch (Exception e) {  
			e.printStackTrace();
		}  
	}

	/**
	 * The PendingIntent is matched by target class and request code 0, not by reservationId. This
	 * cancels whatever alarm was set with an equal ReceiverAlarm broadcast; the id only selects
	 * which ALERM_ERSERVATION_ID_ key is removed.
	 */
	public void cancelAlert(int reservationId){
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(),
				ReceiverAlarm.class);
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendIntent);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ALERM_ERSERVATION_ID_"+reservationId);
		editor.commit();
	}
	
	/**
	 * Reads the cached or rebuilt passenger. A null id gives 0, and a non-numeric id throws
	 * NumberFormatException.
	 */
	public int getPassengerId(){
		int passengerId = 0;
		Passenger passenger = getCurPassenger();
		if(passenger.getId()!=null){
			passengerId = Integer.parseInt(passenger.getId());
		}
		return passengerId;
	}
	public void setPassengerId(int passengerId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("passenger_id", passengerId);
		editor.commit();
	}

	public void sendSMS(String receiverPhoneNum, String smsContent){
	}
	
	public void showSMS(String receiverPhoneNum, String smsContent){
		// Opens the SMS composer addressed to the number, with the body prefilled through the
		// sms_body extra. The user still has to send the message.
		Uri smsToUri = Uri.parse("smsto:"+receiverPhoneNum);
		Intent mIntent = new Intent(
				android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		mIntent.putExtra("sms_body", smsContent);
		startActivity(mIntent);
	}
	
	/**
	 * Removes every preference key except launchCount, guideLaunchCount and passengerPhoneNum, so
	 * the login id, password and UNIQUE_USERNAME go while launch counters and the last phone
	 * survive. Afterwards getCurPassenger rebuilds a passenger with that phone but no id, and
	 * isLogin returns false. The his_share file is not touched.
	 */
	public void logout(){
		SharedPreferences.Editor editor = prefs.edit();
		// Removals are only staged in the editor and applied by the single commit after the loop,
		// so the map being iterated does not change during iteration.
		Map<String, ?> maps = prefs.getAll();
		Iterator<String> iterable = maps.keySet().iterator();
        while(iterable.hasNext())
        {      
            String key = iterable.next();
            if(!key.equals("launchCount")&&!key.equals("guideLaunchCount")&&!key.equals("passengerPhoneNum")){
            	editor.remove(key);
            }
        }
		editor.commit();
		curPassenger = null;
		logoutOpenfire();
		clearImage();
	}
	
	/**
	 * Only resets shopId to 0, which makes isShopLogin false, and drops the cached shop. The other
	 * shop keys stay and are reloaded with id 0 by getCurShop.
	 */
	public void shopLogout(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("shopId", 0);
		editor.commit();
		curShop = null;
	}

	 
	/**
	 * Sends an unavailable presence so contacts see the user go offline, then closes the
	 * connection. closeConnection runs even when there was no connection, and every exception is
	 * only logged.
	 */
	public void logoutOpenfire(){
		try {
			if (XmppTool.getConnection() != null) {
				Presence presence = new Presence(Presence.Type.unavailable);
				XmppTool.getConnection().sendPacket(presence);
				Log.i(LOGTAG, "Logged out as "
						+ XmppTool.getConnection().getUser());
			}
			XmppTool.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works on the fixed folder /mnt/sdcard/<app name>. It deletes files whose names start with
	 * "image" in any letter case, such as IMAGE1.JPG or image.png, and leaves subfolders and other
	 * files.
	 */
	public void clearImage(){
		String strAppDir = new StringBuilder().append(File.separator).append(
				"mnt").append(File.separator).append("sdcard").append(
				File.separator).append(getResources().getString(R.string.app_name)).toString();
		File fileApp = new File(strAppDir);
		if (fileApp.exists() && fileApp.isDirectory()) {
		    // 目录存在，删除以image开头的文件
			FilenameFilter filter = new FilenameFilter(){
			
				public boolean accept(File dir, String name) {
					name = name.toLowerCase();
					return name.startsWith("image");
				}
			};
			File[] files = fileApp.listFiles(filter);
			for(File file : files){
				file.delete();
			}
		}
		
	}

	/**
	 * Makes sure the app folder exists, then copies oldFile to newFile in 1 KB chunks. newFile can
	 * be any path. Errors are only logged and nothing is returned, so callers cannot tell whether
	 * the copy happened.
	 */
	public void copyFile(String oldFile, String newFile){
		String strAppDir = new StringBuilder().append(File.separator).append(
				"mnt").append(File.separator).append("sdcard").append(
				File.separator).append(getResources().getString(R.string.app_name)).toString();
		File appDir = new File(strAppDir);
		if(!appDir.isDirectory()){
			appDir.mkdirs();
		}
		FileInputStream fosfrom=null;
		FileOutputStream fosto=null;
		try{
			fosfrom=new FileInputStream(oldFile);
			fosto=new FileOutputStream(newFile);
			byte bt[] = new byte[1024];

			while(true){
				// read returns -1 at end of file; 0 is treated as the end too.
				int c=fosfrom.read(bt);
				if(c<=0){
					break;
				}
				fosto.write(bt,0,c);
			}  
			fosfrom.close();
			fosto.close(); 
			Log.d("TAXI_PASSENGER", "account image copy to app directory success");
		} catch(Exception e){
			Log.e("TAXI_PASSENGER", e.getMessage());
		} finally {
			// A second close after a successful one is harmless. These guards release the streams
			// when the copy stops partway.
			try { if(fosfrom!=null) fosfrom.close(); } catch(IOException e) {}
			try { if(fosto!=null) fosto.close(); } catch(IOException e) {}
		} 
	}

	/**
	 * Static and synchronous. It must run off the main thread, because network access there throws
	 * NetworkOnMainThreadException on newer Android. Returns null on any failure or when the data
	 * cannot be decoded. Only a 6 s connect timeout is set; reads have none.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * Writes JPEG at quality 80. The parent folder must already exist; otherwise
	 * FileNotFoundException is logged and nothing is written.
	 */
	public void saveImage(Bitmap bmp, String imagePath) {
		try {
			File filePath = new File(imagePath);
			BufferedOutputStream bos;
			bos = new BufferedOutputStream(new FileOutputStream(filePath));
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			Log.i("TAXI_PASSENGER", "save image to sdcard success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the package's launcher activity and starts it in a new task. When the package is not
	 * installed, a toast is shown and nothing starts.
	 */
	public void launchApp(String packageName){
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			displayToast("检测到您没有安装微信，安装微信后可以直接将车友添加至微信好友，方便联系！");
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

		// Uses the first launcher activity the package manager reports for the package.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null ) {
			String packageName1 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);

			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName cn = new ComponentName(packageName1, className);

			intent2.setComponent(cn);
			startActivity(intent2);
		}
	}
	
	/**
	 * Every call posts under the same id R.string.app_name, so each new notification replaces the
	 * previous one from this overload or NotificationAlert.
	 */
	public void sendNotification(String title, String content, String activityName, String sourceClassName){
		Log.d("TAXI_PASSENGER", "sendNotification("+title+", "+content+", "+activityName+")");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		Intent i=new Intent();
		i.setClassName(getBaseContext(), activityName);
		if(sourceClassName!=null){
			i.putExtra("sourceClass", sourceClassName);
		}
		// NEW_TASK is needed because the intent fires from outside an activity. CLEAR_TOP brings
		// an existing instance of the target to the front and closes activities stacked above it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), R.string.app_name, i,PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(getBaseContext(), title, content, contentIntent);
		nm.notify(R.string.app_name, n);
	}

	/**
	 * Posts under uniqueId, so several notifications can show at once. Their PendingIntents still
	 * share request code R.string.app_name with FLAG_UPDATE_CURRENT. Two notifications for the
	 * same activity therefore share one PendingIntent that carries the newest extras.
	 */
	public void sendNotification(String title, String content, String activityName, String sourceClassName, int uniqueId){
		Log.d("TAXI_PASSENGER", "sendNotification("+title+", "+content+", "+activityName+")");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		Intent i=new Intent();
		i.setClassName(getBaseContext(), activityName);
		if(sourceClassName!=null){
			i.putExtra("sourceClass", sourceClassName);
		}
		// For the chat activity, adds the extras that open a conversation with the customer
		// service account, but only when its id is known. USERID is the current passenger's phone
		// number with "p" appended.
		if(activityName.equals(ActivityFormClient.class.getName())){
			Passenger sysPassenger = getServicePassenger();
			if(sysPassenger!=null && sysPassenger.getId()!=null){
				i.putExtra("THE_OTHER_USER_NICKNAME", "客服");
				i.putExtra("USERID", getCurPassenger().getPhoneNum()+"p");
				i.putExtra("THE_OTHER_USER_USERNAME", sysPassenger.getPhoneNum());
				i.putExtra("THE_OTHER_USER_USERTYPE", "1");
				// The service passenger's id must be numeric here; otherwise NumberFormatException
				// is thrown before anything is posted.
				i.putExtra("THE_OTHER_USER_USERID", Integer.parseInt(sysPassenger.getId()));
			}
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), R.string.app_name, i,PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(getBaseContext(), title, content, contentIntent);
		nm.notify(uniqueId, n);
	}
	
	/**
	 * The extra strings are read as key, value pairs, so ("orderId","12","type","B") adds two
	 * extras. The loop runs len/2 times, so with an odd count the last key has no value and is
	 * skipped.
	 */
	public void sendNotification(String title, String content, String activityName, String sourceClassName, int uniqueId, String... paramsAndValue){
		Log.d("TAXI_PASSENGER", "sendNotification("+title+", "+content+", "+activityName+")");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		Intent i=new Intent();
		i.setClassName(getBaseContext(), activityName);
		if(sourceClassName!=null){
			i.putExtra("sourceClass", sourceClassName);
		}
		if(paramsAndValue!=null && paramsAndValue.length>0){
			int len = paramsAndValue.length;
			for(int j=0; j<len/2; j++){
				System.out.println("参数："+paramsAndValue[j*2]+" = "+paramsAndValue[j*2+1]);
				i.putExtra(paramsAndValue[j*2], paramsAndValue[j*2+1]);
			}
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), R.string.app_name, i,PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(getBaseContext(), title, content, contentIntent);
		nm.notify(uniqueId, n);
	}

	/**
	 * Removes the notification posted under uniqueId. Use R.string.app_name for those from the
	 * first overload or NotificationAlert.
	 */
	public void clearNotification(int uniqueId){
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
		nm.cancel(uniqueId);
	}
	

	
	/**
	 * Copies the id to the clipboard first so it is ready to paste, then launches the app package
	 * named below. If that package is missing, launchApp shows a toast instead.
	 */
	public void startWeixin(String weixinNum){
		saveToClipBoard(weixinNum);
		displayToast("该申请人的微信号已复制，您可以粘贴到微信添加好友！");
		launchApp("com.tencent.mm");
	}
	
	public void saveToClipBoard(String text){
		// Uses the older android.text.ClipboardManager, which holds plain text only.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}
	
	/**
	 * 为了合并所有订单的查询类型
	 * @return
	 */
	public String getQueryType(){
		// Collects the order type codes whose type_NN keys exist, in a fixed order, and joins them
		// with commas. Only the presence of a key matters, not its value. With type_12 and type_21
		// set, the string grows to ",12,21" and the leading comma is cut to give "12,21"; with
		// none set, the result is empty.
		String typeArrayStr = "";
		if(prefs.contains("type_11")){
			typeArrayStr = typeArrayStr+",11";
		}
		if(prefs.contains("type_12")){
			typeArrayStr = typeArrayStr+",12";
		}
		if(prefs.contains("type_13")){
			typeArrayStr = typeArrayStr+",13";
		}
		if(prefs.contains("type_14")){
			typeArrayStr = typeArrayStr+",14";
		}
		if(prefs.contains("type_21")){
			typeArrayStr = typeArrayStr+",21";
		}
		if(prefs.contains("type_22")){
			typeArrayStr = typeArrayStr+",22";
		}
		if(prefs.contains("type_23")){
			typeArrayStr = typeArrayStr+",23";
		}
		if(prefs.contains("type_24")){
			typeArrayStr = typeArrayStr+",24";
		}
		if(!typeArrayStr.equals("")){
			typeArrayStr = typeArrayStr.substring(1);
		}
		return typeArrayStr;
	}
	
	public void initSoundPool(){
		// load() works asynchronously. The returned id is stored in oldBicycle, but the sound
		// plays only after loading has finished.
		oldBicycle = sound.load(this, R.raw.old_bicycle, 1);
	}
	
	/**
	 * Reports only whether the GPS provider is switched on in settings, not whether a position fix
	 * exists.
	 */
	public boolean isGPSLaunched(){
		boolean isGPSProviderEnabled = false;
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if( mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			isGPSProviderEnabled = true;
			Log.i("TAXI_PASSENGER", "--------isGPSProviderEnabled:true");
		}
		else {
			isGPSProviderEnabled = false;
			Log.i("TAXI_PASSENGER", "--------isGPSProviderEnabled:false");
		}
		return isGPSProviderEnabled;
	}
	
	public int getReservationCurrentPageNum(){
		return prefs.getInt("current_page_num", 0);
	}
	
	public void setSocket(Socket socket){
		this.socket = socket;
	}
	
	/**
	 * Each call increases reconnectCount first. Only calls that bring the count to 1, 2 or 3 try a
	 * new connection; later calls just log. A successful socket is stored for getSocket, and
	 * failures are only logged.
	 */
	public void reconnectSocket(String url, int port){
		reconnectCount++;
		try {
			System.out.println(reconnectCount+"-------------reconnect Socket------url:"+url+" port:"+port);
			if(reconnectCount<4){
				Socket socket = new Socket(url, port);
				setSocket(socket);
			}else{
				System.out.println(reconnectCount+" reconnect socket error.");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns null when no network is active. Otherwise it returns the cached socket, with no
	 * check of its state. When nothing is cached, it opens a socket to the server of the city
	 * named by findCity, falling back to JTJClient.URL and PORT when no city matches or the list
	 * is null.
	 */
	public Socket getSocket(){
		if(!isNetworkAvailable()){
			Log.d("TAXI_PASSENGER", "MyApp no network ");
			return null;
		}
		if(socket==null){
			Log.d("TAXI_PASSENGER", "new Socket");
			String url = JTJClient.URL;
			int port = JTJClient.PORT;
			try {
				String findCity = getFindCity();
				List<City> cityList = getCityList();
				if(cityList!=null){
					for(City city : cityList){
						// findCity may be null, which simply matches no city.
						if(city.getName().equals(findCity)){
							url = city.getIp();
							port = Integer.parseInt(city.getPort());
							System.out.println("connect city:"+city.getName());
							break;
						}
					}
				}
				// A blocking connect. On newer Android, calling it on the main thread throws
				// NetworkOnMainThreadException, which these catches do not handle.
				socket = new Socket(url, port);
				System.out.println("new  socket url:"+url+" port:"+port);
			} catch (UnknownHostException e) {
				System.out.println("-------socket UnknownHostException------");
				e.printStackTrace();
				// While fewer than four reconnects have been tried, the city list is cleared both
				// in memory and in preferences. The next getCityList then downloads fresh server
				// addresses.
				if(reconnectCount<4){
					setCityList(null);
					setEditorCitys(null);
				}
				// The retry may store a socket, but this call still returns null; the next
				// getSocket call returns the stored socket.
				reconnectSocket(url, port);
				return null;
			} catch (IOException e) {
				System.out.println("-------socket IOException------");
				e.printStackTrace();
				if(reconnectCount<4){
					setCityList(null);
					setEditorCitys(null);
				}
				reconnectSocket(url, port);
				return null;
			}
		}
		return socket;
	}

	/**
	 * The only way to lower the attempt counter. Until it is reset, a count of 4 stops both
	 * reconnects and the clearing of the city list.
	 */
	public void setReconnectCount(int reconnectCount) {
		this.reconnectCount = reconnectCount;
	}
	
		/**
	 * 保存聊天消息
	 * @param sourceType
	 * @param userId
	 * @param userType
	 * @param msgType
	 * @param msgContent
	 * @param unRead
	 * @param time
	 */
	public long saveMessage(String sourceType, String userId, String userType, String msgType, String msgContent, String unRead, long time) {
		System.out.println("--------saveMessage("+sourceType+","+userId+","+userType+","+msgType+","+msgContent+","+unRead+","+time+")");
		// Returns the new row id from insert, or -1 when SQLite rejects the insert. It returns 0
		// when an exception is thrown.
		long msgId = 0;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			// Opens a new helper for the database suoxun_database, version 1, and closes it in
			// finally. Every database method below follows the same pattern, so none keeps a
			// connection open between calls.
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Constant.TABLE_COL.SOURCE_TYPE, sourceType);
			values.put(Constant.TABLE_COL.USER_ID, userId);
			// MY_USER_ID is the logged-in passenger's numeric id, or 0 when none is saved, so each
			// message is tagged with its owner.
			values.put(Constant.TABLE_COL.MY_USER_ID, getPassengerId());
			values.put(Constant.TABLE_COL.USER_TYPE, userType);
			values.put(Constant.TABLE_COL.MSG_TYPE, msgType);
			values.put(Constant.TABLE_COL.MSG_CONTENT, msgContent);
			values.put(Constant.TABLE_COL.UNREAD, unRead);
			values.put(Constant.TABLE_COL.TIME, time);
			msgId = sqliteDatabase.insert("local_msg", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return msgId;
	}
	
	/**
	 * 改变指定msgId为已读
	 * @param msgId
	 */
	public void updateMsgRead(Integer msgId) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// UNREAD "2" marks a message as read. saveMessage writes whatever unRead value its
			// caller passes into the same column.
			values.put(Constant.TABLE_COL.UNREAD, "2");
			
			// A null msgId becomes the text "null" and matches no row.
			int num = sqliteDatabase.update("local_msg", values, Constant.TABLE_COL.ID+"=?", new String[]{""+msgId});
			System.out.println("将 "+num+"条语音修改为已读 ");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 *重设chat list开始时间 
	 */
	public void resetChatListBeginTime(){
		 // Stores the current time in epoch milliseconds. getChartListBeginTime returns 0 until
		 // this has been called.
		 SharedPreferences.Editor sharedata = prefs.edit();
		 Time time = new Time();
		 time.setToNow();
		 sharedata.putLong("chat_begin_time", time.toMillis(false));
		 sharedata.commit();
	}
	
	public long getChartListBeginTime(){
		return prefs.getLong("chat_begin_time", 0);
	}
	
	/**
	 * 按手机号查找本地用户记录，存在则更新，不存在则新增
	 * @param userId
	 * @param userType
	 * @param nickname
	 * @param gender
	 * @param userPhoneNum
	 */
	public void compareLocalUserInfo(String userId, String userType, String nickname, String gender, String userPhoneNum, String userImageType) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			// Upsert keyed on phone number. Only the id column is queried to check whether a row
			// exists. If any row does, every row with that phone is updated; otherwise one row is
			// inserted.
			cursor = sqliteDatabase.query("contact_user", new String[]{Constant.TABLE_USER_COL.ID}, 
					Constant.TABLE_USER_COL.USER_PHONE_NUM+"=?", 
					new String[]{userPhoneNum}, null, null, null);
			ContentValues values = new ContentValues();
			values.put(Constant.TABLE_USER_COL.USER_ID, userId);
			values.put(Constant.TABLE_USER_COL.NICKNAME, nickname);
			values.put(Constant.TABLE_USER_COL.USER_GENDER, gender);
			values.put(Constant.TABLE_USER_COL.USER_TYPE, userType);
			values.put(Constant.TABLE_USER_COL.USER_PHONE_NUM, userPhoneNum);
			values.put(Constant.TABLE_USER_COL.USER_IMAGE_TYPE, userImageType);
			if(cursor.getCount()>0){//存在
				long updateId = sqliteDatabase.update("contact_user", 
						values, Constant.TABLE_USER_COL.USER_PHONE_NUM+"=?", 
						new String []{userPhoneNum});
				Log.i(LOGTAG, "新更新---" + updateId + "  条记录");
			}else{
				long insertId = sqliteDatabase.insert("contact_user", null,
						values);
				Log.i(LOGTAG, "新添加-----insertId:" + insertId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * 将用户信息记录至本地
	 * @param userId
	 * @param userType
	 * @param userNickname
	 * @param userGender
	 * @param userPhoneNum
	 * @param imageType 
	 */
	public void saveLocally(String userId, String userType, String userNickname, String userGender, String userPhoneNum, String imageType) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Constant.TABLE_USER_COL.USER_ID, userId);
			values.put(Constant.TABLE_USER_COL.NICKNAME, userNickname);
			values.put(Constant.TABLE_USER_COL.USER_GENDER, userGender);
			values.put(Constant.TABLE_USER_COL.USER_TYPE, userType);
			values.put(Constant.TABLE_USER_COL.USER_PHONE_NUM, userPhoneNum);
			values.put(Constant.TABLE_USER_COL.USER_IMAGE_TYPE, imageType);
			
			// A plain insert with no duplicate check, unlike compareLocalUserInfo. Calling it
			// twice for one user stores two rows unless the table forbids that.
			long l = sqliteDatabase.insert("contact_user", null, values);
			if(l>0){
				Log.i(LOGTAG, "成功将用户信息保存在本地");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	public String getSystemChatInfoId(){
		// Reads the field directly, so it returns null until a service passenger is set or
		// getServicePassenger creates an empty one. After that it returns that passenger's id,
		// which may itself be null.
		if(servicePassenger!=null){
			return servicePassenger.getId();
		}else{
			return null;
		}
	}
	
	public String getSystemChatInfoPhone(){
		if(servicePassenger!=null){
			return servicePassenger.getPhoneNum();
		}else{
			return null;
		}
	}
	
	/**
	 * Updates the row whose ID column equals the address id when the id is set, and otherwise
	 * inserts a new row. It returns "ok" in both cases, even when the update matched no row, and
	 * "error" only when an exception is thrown.
	 */
	public String compareLocalAddress(AddressInfo address){
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		String result;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			String id = address.getId();
			if(id!=null){
				ContentValues values = new ContentValues();
				values.put(Constant.TABLE_ADDRESS_COL.ADDRESSNAME, address.getName());
				values.put(Constant.TABLE_ADDRESS_COL.LATI, address.getLati());
				values.put(Constant.TABLE_ADDRESS_COL.LONGT, address.getLongi());
				values.put(Constant.TABLE_ADDRESS_COL.type, address.getType());
				
				long updatedRows = sqliteDatabase.update("address", 
						values, Constant.TABLE_ADDRESS_COL.ID+"=?", 
						new String []{address.getId()});
				Log.i(LOGTAG, "已保存。");
				result = "ok";
			}else{
				ContentValues values = new ContentValues();
				values.put(Constant.TABLE_ADDRESS_COL.ADDRESSNAME, address.getName());
				values.put(Constant.TABLE_ADDRESS_COL.LATI, address.getLati());
				values.put(Constant.TABLE_ADDRESS_COL.LONGT, address.getLongi());
				values.put(Constant.TABLE_ADDRESS_COL.type, address.getType());
				long insertId = sqliteDatabase.insert("address", null,
						values);
				Log.i(LOGTAG, "新添加-----insertId:" + insertId);
				result = "ok";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		System.out.println("db result:"+result);
		return result;

	}
	
	/**
	 * Reads every saved address, newest _id first. Columns are read by position 0 to 4 as id,
	 * name, latitude, longitude and type, so the table's column order must match. Returns an empty
	 * list for an empty table and null when an exception occurs.
	 */
	public List<AddressInfo> getLocalAddress(){
		System.out.println("--getLocalAddress----");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		List<AddressInfo> list = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			
			cursor = sqliteDatabase.query("address", null, null, null, null, null, "_id desc ");
			if(cursor!=null){
				list = new ArrayList<AddressInfo>();
				while(cursor.moveToNext()){
					AddressInfo address = new AddressInfo();
					address.setId(cursor.getInt(0)+"");
					address.setName(cursor.getString(1));
					address.setLati(cursor.getString(2));
					address.setLongi(cursor.getString(3));
					address.setType(cursor.getString(4));
					list.add(address);
				}
				// Closing here and again in finally is harmless.
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}
	
	/**
	 * Inserts the address only when no row with the same name exists; a LIMIT 1 query is enough to
	 * decide. An existing row keeps its coordinates and type. Both branches return "ok", and
	 * "error" means an exception was thrown.
	 */
	public String compareLocalAddressForName(AddressInfo address){
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		String result;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			cursor = sqliteDatabase.query("address", null, Constant.TABLE_ADDRESS_COL.ADDRESSNAME+"=?", 
					new String[]{address.getName()}, null, null, "_id desc ","1");
			String name = null;
			if(cursor!=null){
				while(cursor.moveToNext()){
					name = cursor.getString(1);
				}
				cursor.close();
			}
			
			if(name!=null){
				Log.i(LOGTAG, "已保存。");
				result = "ok";
			}else{
				ContentValues values = new ContentValues();
				values.put(Constant.TABLE_ADDRESS_COL.ADDRESSNAME, address.getName());
				values.put(Constant.TABLE_ADDRESS_COL.LATI, address.getLati());
				values.put(Constant.TABLE_ADDRESS_COL.LONGT, address.getLongi());
				values.put(Constant.TABLE_ADDRESS_COL.type, address.getType());
				long insertId = sqliteDatabase.insert("address", null,
						values);
				Log.i(LOGTAG, "新添加-----insertId:" + insertId);
				result = "ok";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		System.out.println("db result:"+result);
		return result;

	}
	
	/**
	 * Same row mapping as the no-argument version, but filtered by type and limited to the 10
	 * newest rows.
	 */
	public List<AddressInfo> getLocalAddress(String type){
		System.out.println("--getLocalAddress----");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		List<AddressInfo> list = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			
			cursor = sqliteDatabase.query("address", null, Constant.TABLE_ADDRESS_COL.type+"=?", 
					new String[]{type}, null, null, "_id desc ","10");
			if(cursor!=null){
				list = new ArrayList<AddressInfo>();
				while(cursor.moveToNext()){
					AddressInfo address = new AddressInfo();
					address.setId(cursor.getInt(0)+"");
					address.setName(cursor.getString(1));
					address.setLati(cursor.getString(2));
					address.setLongi(cursor.getString(3));
					address.setType(cursor.getString(4));
					list.add(address);
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}
	
	/**
	 * true means the DELETE ran without an exception, not that a row was removed, so an unknown id
	 * still returns true.
	 */
	public boolean deleteLocalAddress(String addrId){
		System.out.println("--deleteLocalAddress----");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		boolean result = false;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			String delSql = "delete from "+"address"+" where "+"_id"+"=?";
			sqliteDatabase.execSQL(delSql, new Object[]{addrId});
			result = true;
			System.out.println("delSql:"+delSql+" "+addrId);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}
	
	/**
	 * The default label "2.0公里" is what getFindCarDistanceValue turns into 2000 metres.
	 */
	public String getFindCarDistance(){
		return prefs.getString("findCarDistance", "2.0公里");
	}
	
	public void setFindCarDistance(String findCarDistance){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("findCarDistance", findCarDistance);
		editor.commit();
	}
	
	public String getFindCarType(){
		return prefs.getString("findCarType", "只搜空车");
	}
	
	public void setFindCarType(String findCarType){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("findCarType", findCarType);
		editor.commit();
	}
	
	public String getFindCarTypeValue(){
		// Returns "1" only for the exact default label 只搜空车 (search empty cars only), and "0" for
		// any other label.
		return getFindCarType().equals("只搜空车")?"1":"0";
	}
	
	public String getFindCarDistanceValue(){
		// Reads the first three characters as kilometres and converts them to whole metres:
		// "2.0公里" gives "2000" and "0.5公里" gives "500". A label shorter than three characters, or
		// one not starting with a number, throws.
		float km = Float.parseFloat(getFindCarDistance().substring(0, 3));
		String distancStr = ""+(int)(km*1000);
		return distancStr;
	}
	
	/**
	 * Reads every history order, newest first, into maps keyed by the column-name constants.
	 * Columns are read by position 0 to 5, and each row is also logged.
	 */
	public List<HashMap<String, String>> getLocalHistoryOrder() {
		System.out.println("--getLocalHistoryOrder----");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		List<HashMap<String, String>> list = null;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();

			cursor = sqliteDatabase.query("history_order", null, null, null, null, null, "_id desc ");
			if (cursor != null) {
				list = new ArrayList<HashMap<String, String>>();
				while (cursor.moveToNext()) {
					Log.d("TAXI_PASSENGER", "start-----------------------------");
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.ID+"=="+cursor.getString(0));
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.CREATE_TIME+"=="+cursor.getString(1));
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.FROM_ADDRESS+"=="+cursor.getString(2));
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.TO_ADDRESS+"=="+cursor.getString(3));
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.CAR_CODE+"=="+cursor.getString(4));
					Log.d("TAXI_PASSENGER", Constant.TABLE_HISTORY_ORDER_COL.DRIVER_TEL+"=="+cursor.getString(5));
					Log.d("TAXI_PASSENGER", "end-----------------------------");
					HashMap<String, String> detailMap = new HashMap<String, String>();
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.ID, cursor.getString(0));
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.CREATE_TIME, cursor.getString(1)+"");
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.FROM_ADDRESS, cursor.getString(2));
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.TO_ADDRESS, cursor.getString(3));
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.CAR_CODE, cursor.getString(4));
					detailMap.put(Constant.TABLE_HISTORY_ORDER_COL.DRIVER_TEL, cursor.getString(5));
					list.add(detailMap);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return list;
	}
	
	/**
	 * Inserts one row into history_order with the five order fields. It returns "ok" unless an
	 * exception is thrown; an insert that SQLite rejects with -1 is only logged.
	 */
	public String saveLocalAddress(String createTime, String fromAddress, String toAddress, String carCode, String driverTel){
		Log.d("TAXI_PASSENGER", "saveLocalAddress");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		Cursor cursor = null;
		String result = "ok";
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(Constant.TABLE_HISTORY_ORDER_COL.CREATE_TIME, createTime);
			values.put(Constant.TABLE_HISTORY_ORDER_COL.FROM_ADDRESS, fromAddress);
			values.put(Constant.TABLE_HISTORY_ORDER_COL.TO_ADDRESS, toAddress);
			values.put(Constant.TABLE_HISTORY_ORDER_COL.CAR_CODE, carCode);
			values.put(Constant.TABLE_HISTORY_ORDER_COL.DRIVER_TEL, driverTel);
			long insertId = sqliteDatabase.insert("history_order", null,
					values);
			Log.i(LOGTAG, "新添加-----insertId:" + insertId);
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;

	}
	
	/**
	 * Same semantics as deleteLocalAddress: true means the statement ran, whether or not a row
	 * matched.
	 */
	public boolean deleteLocalOrder(String orderId){
		System.out.println("--deleteLocalOrder----");
		DatabaseHelper dbHelper = null;
		SQLiteDatabase sqliteDatabase = null;
		boolean result = false;
		try {
			dbHelper = new DatabaseHelper(this, "suoxun_database", 1);
			sqliteDatabase = dbHelper.getWritableDatabase();
			String delSql = "delete from "+"history_order"+" where "+"_id"+"=?";
			sqliteDatabase.execSQL(delSql, new Object[]{orderId});
			result = true;
			System.out.println("delSql:"+delSql+" "+orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (sqliteDatabase != null) {
				sqliteDatabase.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}
	
	/**
	 * getSocket uses this city name to choose the server; it is null until set.
	 */
	public String getFindCity(){
		return prefs.getString("findCity", null);
	}
	
	public void setFindCity(String findCity){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("findCity", findCity);
		editor.commit();
	}

	public String getLocationCity() {
		return locationCity;
	}

	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}

	private String locationCity;
	
	public String getEditorCitys(){
		return prefs.getString("editorCity", null);
	}
	
	/**
	 * Passing null is the same as removing the key. getSocket relies on this to force getCityList
	 * to download again.
	 */
	public void setEditorCitys(String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("editorCity", value);
		editor.commit();
	}
	
	/**
	 * Never returns null. The first call builds a Passenger from the keys that SetCurPassenger
	 * saved and caches it until logout or SetCurPassenger replaces it. With nobody logged in, the
	 * id and phone are null and defaults fill the rest: sex and age "无", invitation code "0".
	 */
	public Passenger getCurPassenger() {
		if(curPassenger==null){
			String passengerId = prefs.getString("passengerId", null);
			String passengerPhoneNum = prefs.getString("passengerPhoneNum", null);
			String name = prefs.getString("name", "");
			String password = prefs.getString("password", null);
			String sex = prefs.getString("sex", "无");
			String age = prefs.getString("age", "无");
			String invitationCode = prefs.getString("invitationCode", "0");
			boolean vip = prefs.getBoolean("vip", false);
			String iconPath = prefs.getString("iconPath", null);
			
			curPassenger = new Passenger();
			curPassenger.setId(passengerId);
			curPassenger.setPhoneNum(passengerPhoneNum);
			curPassenger.setName(name);
			curPassenger.setSex(sex);
			curPassenger.setPassword(password);
			curPassenger.setInvitationCode(invitationCode);
			curPassenger.setVip(vip);
			curPassenger.setAge(age);
			curPassenger.setIconPath(iconPath);
		}
		return curPassenger;
	}

	/**
	 * Persists every field that getCurPassenger reads back and caches this same object. Later
	 * updates through setPassengerVip and similar setters therefore reach both the object and
	 * preferences.
	 */
	public void SetCurPassenger(Passenger passenger) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("passengerId", passenger.getId());
		editor.putString("passengerPhoneNum", passenger.getPhoneNum());
		editor.putString("name", passenger.getName());
		editor.putString("password", passenger.getPassword());
		editor.putString("sex", passenger.getSex());
		editor.putString("age", passenger.getAge());
		editor.putString("invitationCode", passenger.getInvitationCode());
		editor.putBoolean("vip", passenger.isVip());
		editor.putString("iconPath", passenger.getIconPath());
		
		curPassenger = passenger;
		editor.commit();
	}


	/**
	 * Categories are written only when non-null, but status is always written as text, so a null
	 * status is stored as "null". getCurShop skips "null" values for that reason.
	 */
	public void setCurShop(Shop shop) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("shopId", shop.getId());
		editor.putString("shopPhoneNum", shop.getPhoneNum());
		editor.putString("shopName", shop.getName());
		editor.putString("address", shop.getAddress());
		if(shop.getCategory1() != null)
		   editor.putString("category1", shop.getCategory1()+"");
		if(shop.getCategory2() != null)
		   editor.putString("category2", shop.getCategory2()+"");
		if(shop.getCategory3() != null)
		    editor.putString("category3", shop.getCategory3()+"");
		 if(shop.getCategory4() != null)
		    editor.putString("category4", shop.getCategory4()+"");
		editor.putString("shopStatus", shop.getStatus()+"");
		curShop = shop;
		editor.commit();
	}
	
	/**
	 * Rebuilds the shop from preferences on first use. shopId defaults to 0, the logged-out value
	 * that isShopLogin checks. Category strings are parsed as doubles and status as an integer,
	 * each only when present and not "null".
	 */
	public Shop getCurShop(){
		if(curShop==null){
			int shopId = prefs.getInt("shopId", 0);
			String shopPhoneNum = prefs.getString("shopPhoneNum", null);
			String shopName = prefs.getString("shopName", null);
			String address = prefs.getString("address", null);
			String category1 = prefs.getString("category1", null);
			String category2 = prefs.getString("category2", null);
			String category3 = prefs.getString("category3", null);
			String category4 = prefs.getString("category4", null);
			String status = prefs.getString("shopStatus", null);
			
			curShop = new Shop();
			curShop.setId(shopId);
			curShop.setPhoneNum(shopPhoneNum);
			curShop.setName(shopName);
			curShop.setAddress(address);
			if(category1!=null && category1.length()>0 && !category1.equals("null"))
			   curShop.setCategory1(Double.parseDouble(category1));
			if(category2!=null && category2.length()>0 && !category2.equals("null"))
			   curShop.setCategory2(Double.parseDouble(category2));
			if(category3!=null && category3.length()>0 && !category3.equals("null"))
			   curShop.setCategory3(Double.parseDouble(category3));
			if(category4!=null && category4.length()>0 && !category4.equals("null"))
			   curShop.setCategory4(Double.parseDouble(category4));
			if(status!=null && !status.equals("null"))
			   curShop.setStatus(Integer.valueOf(status));
		}
		return curShop;
	}
	
	/**
	 * Checks preferences rather than the cached passenger, so it turns false as soon as logout
	 * removes passengerId.
	 */
	public boolean isLogin(){
		String passengerId = prefs.getString("passengerId", null);
		return passengerId!=null && passengerId.length()>0;
	}
	
	/**
	 * Any positive id counts as logged in; shopLogout writes 0.
	 */
	public boolean isShopLogin(){
		int shopId = prefs.getInt("shopId", 0);
		return shopId>0?true:false;
	}

	public void setSoundOnOff(boolean on){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("sount_on_off", on);
		editor.commit();
	}

	/**
	 * Defaults to true, so sound is on until a false value is stored.
	 */
	public boolean getSoundOnOff(){
		return prefs.getBoolean("sount_on_off", true);
	}

	/**
	 * Stored as floats, so a longitude near 114 comes back within about 0.000004 degrees, which is
	 * under half a metre.
	 */
	public void setLastLatiLongi(double lati, double longi){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("lastLati", (float) lati);
		editor.putFloat("lastlongi", (float) longi);
		editor.commit();
	}

	/**
	 * Returns (latitude, longitude) in the order LatLng expects. With nothing saved, it returns
	 * (0, 0).
	 */
	public LatLng getLastLatiLongi(){
		LatLng cenpt = new LatLng(prefs.getFloat("lastLati", 0f), prefs.getFloat("lastlongi", 0f));
		return cenpt;
	}

	/**
	 * Re-runs the WindowUtil scale and rotation computations so they reflect the new
	 * configuration, for example after the device rotates.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowUtil.computeScaleRatio();
		WindowUtil.computeWindowRotation();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Static access to the application context; it returns null before onCreate has run.
	 */
	public static Context getAppContext(){
		return mContext;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Any stored value above 9999 reads as 0, so stored 10000 gives 0. The wrap is not written
	 * back, so the caller must store the next serial with setOrderSerial.
	 */
	public int getOrderSerial(){
		int serial = prefs.getInt("orderSerial", 0);
		if(serial>9999){
			serial = 0;
		}
		return serial;
	}

	public void setOrderSerial(int serial){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("orderSerial", serial);
		editor.commit();
	}

	public String getLastOrderId(){
		return prefs.getString("lastOrderId", null);
	}

	public void setLastOrderId(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastOrderId", orderId);
		editor.commit();
	}

	public String getCancelOrderId(){
		return prefs.getString("cancelOrderId", null);
	}

	public void setCancelOrderId(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cancelOrderId", orderId);
		editor.commit();
	}

	public String getFinishOrderId(){
		return prefs.getString("finishOrderId", null);
	}

	public void setFinishOrderId(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("finishOrderId", orderId);
		editor.commit();
	}

	public String getCarPriceOrderId(){
		return prefs.getString("carPriceOrderId", null);
	}

	public void setCarPriceOrderId(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("carPriceOrderId", orderId);
		editor.commit();
	}

	public String getReceiveDriverResponse(){
		return prefs.getString("driverResponseId", null);
	}

	public void setReceiveDriverResponse(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("driverResponseId", orderId);
		editor.commit();
	}

	public List<Driver> getCurDriverList() {
		return curDriverList;
	}

	public void setCurDriverList(List<Driver> curDriverList) {
		this.curDriverList = curDriverList;
	}

	/**
	 * Creates an empty Passenger on first use, so callers never get null. They must still check
	 * its id before relying on it.
	 */
	public Passenger getServicePassenger() {
		if(servicePassenger==null){
			servicePassenger = new Passenger();
		}
		return servicePassenger;
	}

	public void setServicePassenger(Passenger servicePassenger) {
		this.servicePassenger = servicePassenger;
	}

	public String getPayOrder(){
		return prefs.getString("payOrder", null);
	}

	public void setPayOrder(String orderStr){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("payOrder", orderStr);
		editor.commit();
	}

	public String getDriverCancel(){
		return prefs.getString("driverCancelOrder", null);
	}

	public void setDriverCancel(String orderStr){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("driverCancelOrder", orderStr);
		editor.commit();
	}

	public String getNoFinishOrderId(){
		return prefs.getString("noFinishOrderId", null);
	}

	public void setNoFinishOrderId(String orderId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("noFinishOrderId", orderId);
		editor.commit();
	}

	/**
	 * Updates both the stored vip flag and the cached passenger, building that passenger from
	 * preferences first if needed, so the cached object and later rebuilds agree.
	 */
	public void setPassengerVip() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vip", true);
		getCurPassenger().setVip(true);
		editor.commit();
	}

	public void setPassengerIsNotVip() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vip", false);
		getCurPassenger().setVip(false);
		editor.commit();
	}

	/**
	 * Same pattern as setPassengerVip: the icon path goes both to preferences and to the cached
	 * passenger.
	 */
	public void setPassengerIcon(String iconPath) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iconPath", iconPath);
		getCurPassenger().setIconPath(iconPath);
		editor.commit();
	}
	/**
	 * Writes all five values in one commit and mirrors them onto the cached passenger.
	 */
	public void setPassengerInfo(String city,String name, String age, String sex, String province) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("age", age);
		editor.putString("name", name);
		editor.putString("sex", sex);
		editor.putString("province", province);
		editor.putString("city", city);
		getCurPassenger().setAge(age);
		getCurPassenger().setName(name);
		getCurPassenger().setSex(sex);
		getCurPassenger().setProvince(province);
		getCurPassenger().setCity(city);
		editor.commit();
	}

	public void setPassengerInfo(String string, String string2, String string3) {
	}
	
	/**
	 * Appends the number to a comma-separated list unless indexOf finds it anywhere in the stored
	 * text. The check is a substring match, so with "123456" stored, "2345" counts as present and
	 * is not added.
	 */
	public void setHistoryPhoneNum(String phoneNum){
		SharedPreferences.Editor editor = prefs.edit();
		String historyPhoneNum = prefs.getString("historyPhoneNum", null);
		if(historyPhoneNum==null){
			editor.putString("historyPhoneNum", phoneNum);
		}else{
			int index = historyPhoneNum.indexOf(phoneNum);
			if(index == -1)
			{
				historyPhoneNum = historyPhoneNum + "," + phoneNum;
				editor.putString("historyPhoneNum", historyPhoneNum);
			}
		}
		editor.commit();
	}
	
	/**
	 * Splits the stored list in insertion order. Returns an empty list, never null, when nothing
	 * has been saved.
	 */
	public List<String> getHistoryPhoneNum(){
		List<String> list = new ArrayList<String>();
		String historyPhoneNum = prefs.getString("historyPhoneNum", null);
		if(historyPhoneNum!=null){
			String[] phoneArray = historyPhoneNum.split(",");
			for(String str : phoneArray){
				list.add(str);
			}
			return list;
		}else{
		    return list;
		}
	}
	
	/**
	 * Uses the same substring duplicate check as setHistoryPhoneNum. curShopCity is updated on
	 * every call, even when the city is already in the list.
	 */
	public void setVisitCity(String cityName){
		SharedPreferences.Editor editor = prefs.edit();
		String historyVisit = prefs.getString("visitCity", null);
		if(historyVisit==null){
			editor.putString("visitCity", cityName);
		}else{
			int index = historyVisit.indexOf(cityName);
			if(index == -1)
			{
				historyVisit = historyVisit + "," + cityName;
				editor.putString("visitCity", historyVisit);
			}
		}
		editor.putString("curShopCity", cityName);
		editor.commit();
	}
	
	/**
	 * Falls back to the city of the last located position when no shop city has been chosen.
	 * Returns null when neither exists.
	 */
	public String getCurShopCity(){
		String curShopCity = prefs.getString("curShopCity", null);
		if(curShopCity==null){
			if(curLocation!=null){
				curShopCity = curLocation.getCity();
			}
		}
		return curShopCity;
	}
	
	/**
	 * Walks the stored list from its end, so recently added cities come first, and keeps at most
	 * three: "A,B,C,D" gives [D, C, B].
	 */
	public List<String> getVisitCityList(){
		List<String> list = new ArrayList<String>();
		String historyVisit = prefs.getString("visitCity", null);
		if(historyVisit!=null){
			String[] historyVisitArray = historyVisit.split(",");
			for(int i= historyVisitArray.length-1; i>=0; i--){
				System.out.println("historyCity:"+historyVisitArray[i]);
				if(list.size()<3){
					list.add(historyVisitArray[i]);
				}
			}
			return list;
		}else{
		    return list;
		}
	}

	/**
	 * Filters carModelList by brand id and replaces carModelArray with the matching names in list
	 * order. carModelList must be set first, and a brand with no models leaves an empty array.
	 */
	public void initCarModel(int brandId) {
		List<CarModel> vsCarModelList = new LinkedList<CarModel>();
		for(CarModel carModel : carModelList){
			if(carModel.getBrandId()==brandId){
				vsCarModelList.add(carModel);
			}
		}
		String[] vsCarModel = new String[vsCarModelList.size()];
		int j = vsCarModelList.size();
		for(int i=0; i<j; i++){
			vsCarModel[i] = vsCarModelList.get(i).getName();
		}
		carModelArray = vsCarModel;
	}
	/**
	 * Returns the id of the first brand with exactly this name, or null when none matches.
	 * brandList must be set first.
	 */
	public Integer getBrandId(String brandName) {
		for(Brand brand : brandList){
			if(brand.getName().equals(brandName)){
				return brand.getId();
			}
		}
		return null;
	}
	/**
	 * Searches every model, not only those of the brand chosen in initCarModel. When two brands
	 * share a model name, the first model in the list wins.
	 */
	public Integer getCarModelId(String carModelName) {
		for(CarModel carModel : carModelList){
			if(carModel.getName().equals(carModelName)){
				return carModel.getId();
			}
		}
		return null;
	}
	public Integer getMarriageCompanyId(String marriageCompanyName) {
		for(MarriageCompany marriageCompany : marriageCompanyList){
			if(marriageCompany.getName().equals(marriageCompanyName)){
				return marriageCompany.getId();
			}
		}
		return null;
	}
	
	/**
	 * Fills colorArray with each CommEnum.ColorInt's getCnName text in enum declaration order, so
	 * an index in colorArray equals the enum ordinal. getColorId maps a name back to its integer
	 * value.
	 */
	public void initColorArray(){
		String[] color = new String[CommEnum.ColorInt.values().length];
		int i = 0;
		for(CommEnum.ColorInt status: CommEnum.ColorInt.values()){ 
			color[i] = status.getCnName();
			i++;
		}
		colorArray = color;
	}

	public Integer getColorId(String colorName) {
		for(CommEnum.ColorInt status: CommEnum.ColorInt.values()){  
			if(status.getCnName().equals(colorName)){
				return status.getValueInt();
			}
		}
		return null;
	}

	public List<ShopAdvert> getSmallAdvertList() {
		return smallAdvertList;
	}

	public void setSmallAdvertList(List<ShopAdvert> smallAdvertList) {
		this.smallAdvertList = smallAdvertList;
	}

	public List<ProductCategory> getMBCategorylist() {
		return MBCategorylist;
	}

	public void setMBCategorylist(List<ProductCategory> mBCategorylist) {
		MBCategorylist = mBCategorylist;
	}

	public String getMd5Key() {
		return md5Key;
	}

	public void setMd5Key(String md5Key) {
		this.md5Key = md5Key;
	}

	public boolean isClosePassenger() {
		return closePassenger;
	}

	public void setClosePassenger(boolean closePassenger) {
		this.closePassenger = closePassenger;
	}

	public String getClosePassengerMsg() {
		return closePassengerMsg;
	}

	public void setClosePassengerMsg(String closePassengerMsg) {
		this.closePassengerMsg = closePassengerMsg;
	}

	public List<PoiInfo> getPoiInfoList() {
		return poiInfoList;
	}

	public void setPoiInfoList(List<PoiInfo> poiInfoList) {
		this.poiInfoList = poiInfoList;
	}
	
}
