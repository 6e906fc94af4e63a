/*
 * Builds a screen from the activity01 layout that wires only two controls. leftBtn shows a menu
 * toast, and rightTv shows a login toast and opens ActivityLogin. findViews binds just those views
 * and setListeners attaches their click handlers, so findViews must run first. The remaining
 * fields keep their declared defaults in this code, and handleMessage consumes nothing.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom.DriverView;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class Activity01 extends Activity implements Handler.Callback, Constant {
	/**
	 * Log tag derived from this class through LogUtil; used by the onCreate trace.
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(Activity01.class);

	private MyApp myApp;

	private Handler handler;

	/** 菜单按钮LinearLayout **/
	private LinearLayout menuButtons;

	/** 地图标识 **/
	private TextView tvMapMod;

	/** 列表标识 **/
	private TextView tvListMod;

	/** 地图视图容器 **/
	private RelativeLayout mapContainer;

	/** 我的位置详情标识 **/
	private ImageView ivMyPosDetailMark;

	/** 工具菜单LinearLayout **/
	private LinearLayout menuHistory;

	/** 我的账户 **/
	private LinearLayout menuAccount;

	/** 共享位置 **/
	private LinearLayout menuSharePosition;

	/** 设置按钮 **/
	private LinearLayout menuSettings;

	/** 启动次数 */
	private int launchCount;

	/** 列表容器 **/
	private ScrollView listView;
	/** 列表容器 **/
	private LinearLayout driverListContainer;

	private DriverView[] driverViews;

	/** 取消订单按钮 **/
	private Button btnCancelOrder;
	/** 刷新按钮 **/
	private Button btnRefresh;

	/** 定位按钮 **/
	private Button btnLocate;

	/** 底部提示信息条 **/
	private LinearLayout bottomHint;

	private TextView tvTopHint;

	private LinearLayout driverConfirmedAndArrivingHint;

	/** 找过XX秒 **/
	private TextView tvDriverComeTimeLong;

	/** 司机名字 **/
	private TextView tvDriverName;

	/** 司机编号 **/
	private TextView tvDriverNum;

	/** 司机电话 **/
	private TextView tvDriverTel;

	/** 车牌号码 **/
	private TextView tvCarNumber;

	/** 车代码 **/
	private TextView tvCarCode;

	/** 司机经过地址 **/
	private TextView tvCarAddress;

	/** 司机已(将)到达起点 **/
	private TextView tvDriverArrived;

	private Button btnComplete;

	private LinearLayout menuExit;
	/**
	 * Default zoom level 14.
	 */
	private int defauleZoomLevel = 14;

	/** 获得目的地GPS **/
	private boolean destinationGetGps = false;

	/** 打开司机列表对话框标识 **/
	private boolean openDriverDialog = false;

	/** 语音呼叫按钮 **/
	private Button btnVoiceCall;
	private TextView tvPreETA;// 司机预计到达起始地点时间
	private TextView tvPostETA;// 客户预计到达目的地时间
	private TextView tvPositionSummary;// 位置描述
	private TextView tvPostionTitle;// 位置标题

	/** 显示地图标识 **/
	private static final int MAP_MODE = 1;
	/** 显示列表标识 **/
	private static final int LIST_MODE = 2;
	/**
	 * Starts in map mode; MAP_MODE is 1 and LIST_MODE is 2.
	 */
	private int showMode = MAP_MODE;
	private ImageView ivNews;
	private ImageView imgSaveAddress;
	private ImageView ivNewsNew;

	private TextView tvETA;

	// 下载应用
	private static final int DOWNLOADING = 1;
	/**
	 * Download state codes: READY_TO_DOWNLOAD 0, DOWNLOADING 1, DOWLOAD_DONE 2, DOWNLOAD_ERROR -1.
	 */
	private static final int DOWLOAD_DONE = 2;
	private static final int DOWNLOAD_ERROR = -1;
	private static final int READY_TO_DOWNLOAD = 0;
	private String filename;
	private ProgressDialog pb;
	private int fileSize;
	private int downLoadFileSize;

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false means no message is marked handled here, so the Handler's default
		// handling still applies.
		return false;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOGTAG, "-----------onCreate()------------");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity01);

		myApp = (MyApp) getApplication();

		// Views must be bound before setListeners, which dereferences leftBtn and rightTv.
		findViews();

		setListeners();

	}

	/** 获取页面控件实例 **/
	private void findViews() {
		// The view with id rightBtn is stored as a TextView. A Button is a TextView subclass, so
		// the cast holds for either widget type.
		rightTv = (TextView) findViewById(R.id.rightBtn);
		leftBtn = (Button) findViewById(R.id.leftBtn);
	}

	/**
	 * 为控件设置事件监听器
	 */
	private void setListeners() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myApp.displayToast("点击菜单");
			}
		});

		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myApp.displayToast("点击登录");
				// Started with startActivity, so no result from the login screen comes back here.
				Intent i = new Intent(Activity01.this, ActivityLogin.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Request code 8001 is held in an instance field rather than a constant.
	 */
	private int REQUEST_FEEDBACK = 8001;

	private Button leftBtn;
	private TextView rightTv;
}
