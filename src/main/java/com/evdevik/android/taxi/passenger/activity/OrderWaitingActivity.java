/*
 * Runs the passenger's wait after an order is placed. It shows the pickup point and nearby drivers
 * on a map, offers the order to those drivers one at a time, and counts down a waiting period
 * until a driver accepts or the passenger raises the price or cancels. Tasks started here report
 * back through a Handler whose callback is this activity, so handleMessage drives the push chain,
 * price updates and closing. A one-second timer, moved onto the UI thread, decrements the shared
 * countdown and, once every listed driver has been tried, polls the server for the order. An
 * acceptance arrives as a broadcast or from that poll, and both end in driverResponse.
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
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.CancelOrderTask;
import com.evdevik.android.taxi.passenger.task.GetCarListTask;
import com.evdevik.android.taxi.passenger.task.PushOrderTask;
import com.evdevik.android.taxi.passenger.task.UpdatePriceNewOrderTask;
import com.evdevik.android.taxi.passenger.task.UpdatePriceOrderTask;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in onCreate routes its messages to
 * handleMessage on the main thread, the same thread the timer's work is posted to.
 */
public class OrderWaitingActivity extends Activity implements Constant, Handler.Callback {
	private LinearLayout bottomPriceLayout;
	private LinearLayout updatePriceLayout;
	private Handler handler;
	private TextView priceTv;
	private TextView tipTv;

	/* 自定义提价相关 */
	private Button price3Btn;
	private Button price5Btn;
	private Button price10Btn;
	private Button updateTipBtn;

	/**
	 * Tip amount kept as text and sent with price updates. It starts at "0" and is set by the
	 * preset buttons, the tip circles and the free-entry field, so whichever of these was touched
	 * last wins; clearing the field can leave it as an empty string.
	 */
	private String tip = "0";

	/* 右上角 */
	private TextView rightTv;
	private TextView messageTv;

	private TextView tvTitle;
	private TextView btncenel;

	private BroadcastReceiver receiver;
	private ClearEditText otherPriceEdit;

	// 百度地图相关
	private TextView tips_tv;
	private TextView tips_5;
	private TextView tips_10;
	private TextView tips_15;
	private TextView tips_20;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng startLatLng;
	private boolean isShowChangePrice = false;// 是否显示修改价格界面

	
	/**
	 * Enables server polling in the timer; set once the push chain runs past the last driver and
	 * not cleared anywhere in this class.
	 */
	private boolean startCheckStatus=false;

	private TextView pushDriverCount;

	/**
	 * Markers drawn by showCar, kept so the next call can remove them before drawing a refreshed
	 * list.
	 */
	private List<Marker> carMarkerList;

	/**
	 * Marker icons loaded once per activity; showCar picks among them by order type and, for the
	 * driving service, by each driver's isGender() flag.
	 */
	BitmapDescriptor bdCarLocation = BitmapDescriptorFactory.fromResource(R.drawable.car_position);   //租车
	BitmapDescriptor bdCarLocationTaxi = BitmapDescriptorFactory.fromResource(R.drawable.car_taxi);				//出租车
	BitmapDescriptor bdCarLocationDriving = BitmapDescriptorFactory
			.fromResource(R.drawable.driver_man);				// 代驾男司机
	BitmapDescriptor bdCarLocationDrivingFemale = BitmapDescriptorFactory
			.fromResource(R.drawable.driver_female);			// 代驾女司机

	private MyApp myApp;

	private TextView timeWait;
	
	
	/**
	 * Thread of the latest price, tip or cancel request; a new request interrupts it if it is
	 * still alive and then replaces it.
	 */
	Thread thread; // 多线程发送
	Timer timer;
	/**
	 * Gates the countdown: cleared when it reaches zero and set again by successUpdatePrice.
	 */
	boolean isRunning = false;

	/**
	 * Countdown start in seconds, 199, restored after each successful price update.
	 */
	private int defaultLimit = 200-1;
	private int timeFirst = defaultLimit; // 等待秒数
	
	/**
	 * Position in the application's current driver list of the driver being offered the order;
	 * reset to 0 by showCar and advanced by handleMessage.
	 */
	private int driverListIndex = 0;		// 司机列表索引位置
	

	
	/**
	 * The one progress dialog tracked here, null while none is shown.
	 */
	ProgressDialog dialog = null;

	/**
	 * Exposes the handler whose messages land in handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_waiting);
		myApp = (MyApp) getApplication();
		timer = new Timer();
		handler = new Handler(this);
		findViews();
		setListeners();

	}

	private void findViews() {
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		
		
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("等待应答");
		
		timeWait=(TextView) findViewById(R.id.timeWait);
		
		rightTv = (TextView) findViewById(R.id.rightTv);
		
		// The cancel label follows the order type; any other type keeps the layout's text.
		if (taxiOrder.getType() != null
				&& taxiOrder.getType().equals(
						CommEnum.OrderType.DRIVING_SERVICE.getVaule()))
		{
			rightTv.setText("取消代驾");
		}
		else if (taxiOrder.getType() != null
				&& taxiOrder.getType().equals(
						CommEnum.OrderType.TAXI.getVaule()))
		{
			rightTv.setText("取消打车");
		}
		
		pushDriverCount = (TextView) findViewById(R.id.pushDriverCount);

		// 价格修正
		updatePriceLayout = (LinearLayout) findViewById(R.id.updatePriceLayout);

		bottomPriceLayout = (LinearLayout) findViewById(R.id.bottomPriceLayout);

		price3Btn = (Button) findViewById(R.id.price3Btn);
		price5Btn = (Button) findViewById(R.id.price5Btn);
		price10Btn = (Button) findViewById(R.id.price10Btn);
		updateTipBtn = (Button) findViewById(R.id.updateTipBtn);
		otherPriceEdit = (ClearEditText) findViewById(R.id.otherPriceEdit);
		priceTv = (TextView) findViewById(R.id.priceTv);
		tipTv = (TextView) findViewById(R.id.tipTv);
		setPrice();

		// 添加小费
		tips_tv = (TextView) findViewById(R.id.tips_tv);

		tips_5 = (TextView) findViewById(R.id.tips_5);
		tips_10 = (TextView) findViewById(R.id.tips_10);
		tips_15 = (TextView) findViewById(R.id.tips_15);
		tips_20 = (TextView) findViewById(R.id.tips_20);

		// 地图层开始

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();

		btncenel = (TextView) findViewById(R.id.btncenel);
		btncenel.setVisibility(View.VISIBLE);

		// The start coordinates are stored as text and parsed here; non-numeric text would throw
		// NumberFormatException.
		if (taxiOrder.getStartLat() != null && taxiOrder.getStartLng() != null)
		{
			double lati = Double.parseDouble(taxiOrder.getStartLat());
			double longti = Double.parseDouble(taxiOrder.getStartLng());

			// With a driver already on the order, a one-driver list is stored and 701 makes
			// showCar offer the order only to that driver; otherwise a fresh nearby list is
			// requested.
			if (taxiOrder.getDriver() != null)
			{
				List<Driver> driverList = new ArrayList<Driver>();
				driverList.add(taxiOrder.getDriver());
				myApp.setCurDriverList(driverList);

				Message msg = new Message();
				msg.what = 701;
				handler.sendMessage(msg);
			}
			else
			{
				refreshCarList();
			}

			startLatLng = new LatLng(lati, longti);

			// The map is first centred on the pickup point, which gets a marker at zIndex 9, below
			// the car markers that start at 1001.
			MapStatus mMapStatus = new MapStatus.Builder().target(startLatLng)
					.build();

			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			BitmapDescriptor bdMyLocation = BitmapDescriptorFactory
					.fromResource(R.drawable.blue_point);
			OverlayOptions ooA = new MarkerOptions().position(startLatLng)
					.icon(bdMyLocation).zIndex(9).draggable(false);

			mBaiduMap.addOverlay(ooA);
			float level = 16;
			// zoomBy changes the current zoom by this amount rather than setting the level to 16.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(level));
		}

		// Hides the map view's own child views of these types, such as its zoom buttons.
		int count = mMapView.getChildCount();

		for (int i = 0; i < count; i++)
		{
			View child = mMapView.getChildAt(i);

			if (child instanceof ZoomControls || child instanceof RelativeLayout
					|| child instanceof ImageView)
			{
				child.setVisibility(View.INVISIBLE);
			}
		}

		// =========================================================
		timer.schedule(task, 1000, 1000); // 每秒刷新一次
		isRunning = true;

		// The receiver object must be built before it is registered.
		initReceiver();
		registerReceiver();
	}

	private void refreshCarList()
	{
		// Resets the pushed-driver counter that handleMessage later parses as an integer.
		pushDriverCount.setText("0");
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		
		// The nearby-car lookup runs on a plain thread with the pickup point, a caller tag, the
		// order type and car type.
		new Thread(
				new GetCarListTask(this, taxiOrder.getStartLat(), taxiOrder
						.getStartLng(), "OrderWaitingActivity", taxiOrder
						.getType(), taxiOrder.getCarTypeId())).start();
	}

	/**
	 * Runs on the Timer's background thread, so the work is posted to the UI thread, where
	 * countdown fields and views are changed only alongside handleMessage.
	 */
	TimerTask task = new TimerTask()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (isRunning) // 启用计数器
					{
						
						
						// From 199 the first tick gives 198, and zero is reached after 199 ticks;
						// isRunning then goes false, so later ticks do nothing and the count does
						// not go below zero by this path.
						timeFirst -= 1;
						Log.d("TAXI_PASSENGER", "timeFirst==" + timeFirst);
						timeWait.setText(timeFirst+"");
						
						if (timeFirst == 0) // 等待时间到了
						{
							isRunning = false;
							showDialogNoDriverResponseInfo();
						}
						
						
						// 每10秒轮循服务器
						if(startCheckStatus){
							// Polls at 190, 180 and so on down to 10 and also at 0, the same tick
							// that opens the no-driver dialog.
							if(timeFirst%10==0){
								TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
								new GetOrderTask(taxiOrder.getOrderId()).execute();
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Shows the order price and tip in yuan through CommMethod.convertMoneyString; a null or empty
	 * tip shows "0", other tip text is parsed as a double and would throw if not numeric. The
	 * local tip hides the field, which this method leaves unchanged.
	 */
	private void setPrice()
	{
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();

		priceTv.setText(CommMethod.convertMoneyString(taxiOrder.getPrice(),
				null) + "元");

		String tip = taxiOrder.getTip();
		if (tip == null || tip.length() == 0)
		{
			tip = "0";
		}
		else
		{
			double tipDouble = Double.parseDouble(tip);
			tip = CommMethod.convertMoneyString(tipDouble, null);
		}
		tipTv.setText(tip + "元");

		pushDriverCount.setText("0");
	}

	public void setListView(List<SuggestionResult.SuggestionInfo> list)
	{

	}

	private void setListeners()
	{
		// Confirmation dialog for going back, which cancels the order on confirm; the custom
		// layout is set after show() so the dialog's own content, built during show, does not
		// replace it.
		btncenel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final AlertDialog dlg = new AlertDialog.Builder(
						OrderWaitingActivity.this).create();
				dlg.show();
				final Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_comfirm_msg);

				messageTv = (TextView) window.findViewById(R.id.messageTv);
				messageTv.setText("是否确认返回,返回后将取消订单");

				LinearLayout cancelLayout = (LinearLayout) window
						.findViewById(R.id.cancelLayout);
				LinearLayout submitLayout = (LinearLayout) window
						.findViewById(R.id.submitLayout);

				cancelLayout.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dlg.cancel();
					}
				});

				submitLayout.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dlg.cancel();
						submitCancel();
					}
				});

			}
		});
		// 取消订单
		rightTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showDialogComfirm();

			}
		});

		// 修改价格
		updatePriceLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Result comes back to onActivityResult under request code 1071.
				Intent i = new Intent(OrderWaitingActivity.this,
						OrderUpdatePriceActivity.class);
				startActivityForResult(i, 1071);
			}
		});

		// The three preset buttons only set the tip and highlight themselves; nothing is sent
		// until updateTipBtn is pressed.
		price3Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				tip = "3";
				price3Btn.setBackgroundResource(R.drawable.green_btn_style);
				price3Btn.setTextColor(getResources().getColor(
						R.color.normal));

				price5Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price5Btn.setTextColor(getResources().getColor(
						R.color.gray_color));

				price10Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price10Btn.setTextColor(getResources().getColor(
						R.color.gray_color));

			}
		});

		price5Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				tip = "5";
				price3Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price3Btn.setTextColor(getResources().getColor(
						R.color.gray_color));
				price5Btn.setBackgroundResource(R.drawable.green_btn_style);
				price5Btn.setTextColor(getResources().getColor(
						R.color.normal));
				price10Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price10Btn.setTextColor(getResources().getColor(
						R.color.gray_color));

			}
		});

		price10Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				tip = "10";
				price3Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price3Btn.setTextColor(getResources().getColor(
						R.color.gray_color));
				price5Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price5Btn.setTextColor(getResources().getColor(
						R.color.gray_color));
				price10Btn.setBackgroundResource(R.drawable.green_btn_style);
				price10Btn.setTextColor(getResources().getColor(
						R.color.normal));
			}
		});

		otherPriceEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				// Copies the raw text on every change, including an empty string after clearing.
				tip = otherPriceEdit.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{

			}
		});

		otherPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View arg0, boolean arg1)
			{
				// Acts only when focus is gained: the field's text, or "0" if empty, becomes the
				// tip and the preset highlights are cleared.
				if (!arg1) return;
				tip = otherPriceEdit.getText().length() > 0 ? otherPriceEdit.getText().toString() : "0";
				price3Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price3Btn.setTextColor(getResources().getColor(
						R.color.gray_color));
				price5Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price5Btn.setTextColor(getResources().getColor(
						R.color.gray_color));
				price10Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price10Btn.setTextColor(getResources().getColor(
						R.color.gray_color));

			}
		});

		updateTipBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Non-empty field text overrides a preset choice; otherwise the last preset or
				// circle value is used.
				if (!TextUtils.isEmpty(otherPriceEdit.getText()))
				{
					tip = otherPriceEdit.getText().toString();
				}

				showProgressDialog();

				// interrupt only asks the old thread to stop; it ends early only if its task
				// reacts to interruption.
				if (thread != null && thread.isAlive())
				{
					thread.interrupt();
				}

				TaxiOrder order = myApp.getCurTaxiOrder();
				String price = order.getPrice() + "";

				// Sends the order's current price, turned into text, plus the tip, with mode
				// argument 2.
				thread = new Thread(new UpdatePriceOrderTask(
						OrderWaitingActivity.this, price, tip, 2));
				thread.start();

			}
		});

		tips_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Shows or hides all four tip circles together, judging only by tips_5's
				// visibility.
				if (tips_5.getVisibility() == View.INVISIBLE)
				{
					tips_5.setVisibility(View.VISIBLE);
					tips_10.setVisibility(View.VISIBLE);
					tips_15.setVisibility(View.VISIBLE);
					tips_20.setVisibility(View.VISIBLE);
				}
				else
				{
					tips_5.setVisibility(View.INVISIBLE);
					tips_10.setVisibility(View.INVISIBLE);
					tips_15.setVisibility(View.INVISIBLE);
					tips_20.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 增加小费
		tips_5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tapping the selected circle clears the tip to "0", and either way postTips sends
				// at once: with tip "5", a tap here sends "0". Since the field is shared, a "5"
				// set by price5Btn also counts as selected here.
				if (tip.equals("5"))
				{
					cleanTip();
				}
				else
				{
					tip = "5";

					tips_5.setTextColor(getResources().getColor(R.color.white));
					tips_10.setTextColor(getResources().getColor(R.color.Black));
					tips_15.setTextColor(getResources().getColor(R.color.Black));
					tips_20.setTextColor(getResources().getColor(R.color.Black));

					tips_5.setBackgroundResource(R.drawable.circle_1);
					tips_10.setBackgroundResource(R.drawable.circle_0);
					tips_15.setBackgroundResource(R.drawable.circle_0);
					tips_20.setBackgroundResource(R.drawable.circle_0);
				}

				postTips();

			}
		});

		tips_10.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (tip.equals("10"))
				{
					cleanTip();
				}
				else
				{
					tip = "10";

					tips_5.setTextColor(getResources().getColor(R.color.Black));
					tips_10.setTextColor(getResources().getColor(R.color.white));
					tips_15.setTextColor(getResources().getColor(R.color.Black));
					tips_20.setTextColor(getResources().getColor(R.color.Black));

					tips_5.setBackgroundResource(R.drawable.circle_0);
					tips_10.setBackgroundResource(R.drawable.circle_1);
					tips_15.setBackgroundResource(R.drawable.circle_0);
					tips_20.setBackgroundResource(R.drawable.circle_0);
				}

				postTips();

			}
		});

		tips_15.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (tip.equals("15"))
				{
					cleanTip();
				}
				else
				{
					tip = "15";

					tips_5.setTextColor(getResources().getColor(R.color.Black));
					tips_10.setTextColor(getResources().getColor(R.color.Black));
					tips_15.setTextColor(getResources().getColor(R.color.white));
					tips_20.setTextColor(getResources().getColor(R.color.Black));

					tips_5.setBackgroundResource(R.drawable.circle_0);
					tips_10.setBackgroundResource(R.drawable.circle_0);
					tips_15.setBackgroundResource(R.drawable.circle_1);
					tips_20.setBackgroundResource(R.drawable.circle_0);
				}

				postTips();

			}
		});

		tips_20.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (tip.equals("20"))
				{
					cleanTip();
				}
				else
				{
					tip = "20";

					tips_5.setTextColor(getResources().getColor(R.color.Black));
					tips_10.setTextColor(getResources().getColor(R.color.Black));
					tips_15.setTextColor(getResources().getColor(R.color.Black));
					tips_20.setTextColor(getResources().getColor(R.color.white));

					tips_5.setBackgroundResource(R.drawable.circle_0);
					tips_10.setBackgroundResource(R.drawable.circle_0);
					tips_15.setBackgroundResource(R.drawable.circle_0);
					tips_20.setBackgroundResource(R.drawable.circle_1);
				}

				postTips();
			}
		});

	}

	/**
	 * Resets the tip to "0" and all four circles to unselected without sending anything.
	 */
	private void cleanTip()
	{
		tip = "0";

		tips_5.setTextColor(getResources().getColor(R.color.Black));
		tips_10.setTextColor(getResources().getColor(R.color.Black));
		tips_15.setTextColor(getResources().getColor(R.color.Black));
		tips_20.setTextColor(getResources().getColor(R.color.Black));

		tips_5.setBackgroundResource(R.drawable.circle_0);
		tips_10.setBackgroundResource(R.drawable.circle_0);
		tips_15.setBackgroundResource(R.drawable.circle_0);
		tips_20.setBackgroundResource(R.drawable.circle_0);
	}

	/**
	 * Same request pattern as updateTipBtn, but through UpdatePriceNewOrderTask and without the
	 * mode argument.
	 */
	protected void postTips()
	{
		showProgressDialog();

		if (thread != null && thread.isAlive())
		{
			thread.interrupt();
		}

		TaxiOrder order = myApp.getCurTaxiOrder();
		String price = order.getPrice() + "";

		thread = new Thread(new UpdatePriceNewOrderTask(
				OrderWaitingActivity.this, price, tip));
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed with a toast, so the screen is left only through the cancel paths, an
		// acceptance or a handled message.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Toast.makeText(getApplicationContext(), "请稍后，订单进行中。",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces any open dialog, then arms a 10 s auto-close bound to this instance. Example:
	 * dialog A opens at 0 s and is closed by a reply at 3 s, and B opens at 5 s; A's timer at 10 s
	 * finds dialog is B, not A, so B stays until its own timer at 15 s.
	 */
	protected void showProgressDialog()
	{
		closeProgressDialog();
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		final ProgressDialog shown = dialog;
		dialog.setCancelable(true);// 点击屏幕返回键可以退出loading模式
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});

		// This Handler is tied to the looper of the calling thread, which is the UI thread for the
		// callers here.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				System.out.println("10秒没有回复，关闭loading");
				if (dialog == shown)
				{
					closeProgressDialog();
				}
			}
		}, 10 * 1000);

	}

	/**
	 * Setting the field to null makes repeated calls do nothing.
	 */
	protected void closeProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Any message closes the progress dialog first, whatever its code; returning false lets
		// the Handler's own handleMessage run as well.
		closeProgressDialog();

		switch (msg.what)
		{
			case 4003:
			{
				myApp.displayToast("请求失败。");
				break;
			}
			case 20010:
			{
				myApp.displayToast("登录失败。");
				break;
			}
			// Resets the counter, redraws the cars and, through showCar, starts the push chain at
			// index 0.
			case 701:		// 显示周围小车
			{
				pushDriverCount.setText("0");
				showCar();
				break;
			}
			case 1070:		// 下一个司机
			{
				String pushDriverCountStr = pushDriverCount.getText()
						.toString();
				// Example with three drivers: index 0 pushed; 1070 gives count 1 and index 1; 1070
				// gives 2 and index 2; 1070 gives 3, and since 2 + 1 is not below 3, polling is
				// switched on instead. pushDriver is called straight away.
				int pushCount = Integer.parseInt(pushDriverCountStr) + 1;
				pushDriverCount.setText(pushCount + "");
				if (driverListIndex + 1 < myApp.getCurDriverList().size())
				{
					driverListIndex++;
					System.out.println("延迟30秒后发送下一个司机");
					pushDriver(driverListIndex);
				}
				else
				{
					System.out.println("已通知完:" + pushCount);
					
					startCheckStatus=true;
				}

				break;
			}
			// Skips to the next driver like 1070, without raising the count.
			case 703:		// 司机列表或推送失败：跳过此司机
			case 4006:
			{
				if (driverListIndex + 1 < myApp.getCurDriverList().size())
				{
					driverListIndex++;
					pushDriver(driverListIndex);
				}
				else
				{
					startCheckStatus=true;
				}
				break;
			}
			case 1075:
			{
				finish();
				break;
			}
			
			case 1076:
	        {
		        // Carries the order serialized under "taxiOrder"; a missing bundle or order leaves
		        // the wait running.
		        Bundle data=msg.getData();
		        if(data!=null){
		        	TaxiOrder taxiOrder=(TaxiOrder)data.getSerializable("taxiOrder");
		        	if(taxiOrder!=null){
		        		driverResponse(taxiOrder);
		        	}
		        }
		        
	        	break;
	        }
			// Restarts the countdown and the search as after a price raised on the update screen.
			case 4001:
			{
				successUpdatePrice();
				break;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// The timer is cancelled before the receiver is unregistered; Timer.cancel may run twice,
		// as driverResponse also calls it.
		timer.cancel();
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("TAXI_PASSENGER", "onActivityResult");
		
		
		// The option request code comes from Constant; OK closes this screen.
		if (requestCode == HOME_OPTION.REQUEST_NO_GET_ON_REASON_RESULT)
		{
			if (resultCode == RESULT_OK)
			{
				finish();
			}
		}
		else if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				// With extras and addPrice true the price screen opens again; with extras but
				// addPrice false nothing changes; with no extras the screen closes.
				if(data.getExtras()!=null){
					boolean addPrice = data.getExtras().getBoolean("addPrice");
					if (addPrice) // 加价
					{
						Intent i = new Intent(this, OrderUpdatePriceActivity.class);
						startActivityForResult(i, 1071);
					}
				}
				else{
					finish();
				}

			}
		}
		else if (requestCode == 1071)
		{

			// OK restarts the wait. A non-OK result cancels the order only once the countdown has
			// ended, so backing out of the screen opened from the no-driver dialog (timeFirst 0)
			// cancels, while backing out earlier just keeps waiting.
			if (resultCode == RESULT_OK)	// 已加价了
			{
				// 继续提价
				successUpdatePrice();
			}
			else if (timeFirst <= 0)	// 时间到了也不加价：取消订单
			{
				submitCancel();
			}
		}
	}

	private void successUpdatePrice()
	{
		// Back to 199, so the next tick shows 198; the polling flag keeps its value, and
		// driverListIndex is reset later by showCar.
		timeFirst = defaultLimit;
		isRunning = true; //continue
		
		

		setPrice();
		refreshCarList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d("TAXI_PASSENGER", "onResume");
		// Keeps the countdown stopped when it has already reached zero.
		if (timeFirst == 0)
		{
			isRunning = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void showCar()
	{
		Log.d("TAXI_PASSENGER", "showCar");
		
		// Removes the previous markers before drawing, so repeated 701 messages do not stack cars.
		if (carMarkerList != null && carMarkerList.size() > 0)
		{
			for (Marker marker : carMarkerList)
			{
				marker.remove();
			}
		}

		int zIndex = 1001;
		
		BitmapDescriptor tempBitmap = bdCarLocation;
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		String orderType=taxiOrder.getType();

		Log.e("orderType", (orderType == null) + "");
		
		// orderType must be non-null, as equals is called on it; an unmatched type keeps the
		// rental-car icon.
		if (orderType.equals(CommEnum.OrderType.RENT.getVaule()))
		{
			tempBitmap = bdCarLocation;
		}
		else if (orderType.equals(
				CommEnum.OrderType.DRIVING_SERVICE.getVaule()))
		{
			tempBitmap = bdCarLocationDriving;
		}
		else if (orderType.equals(
						CommEnum.OrderType.TAXI.getVaule()))
		{
			tempBitmap = bdCarLocationTaxi;
		}
		
		if (myApp.getCurDriverList() != null
				&& myApp.getCurDriverList().size() > 0)
		{
			carMarkerList = new LinkedList<Marker>();

			int j = myApp.getCurDriverList().size();
			for (int i = 0; i < j; i++)
			{
				Driver driver = myApp.getCurDriverList().get(i);
				LatLng llcarLocation = new LatLng(driver.getLati(),
						driver.getLongi());
				
				// For the driving service the icon is chosen per driver, female when isGender() is
				// true; other types use one icon for all.
				if (orderType.equals(
						CommEnum.OrderType.DRIVING_SERVICE.getVaule())  
																		&& driver
						.isGender())
				{
					tempBitmap = bdCarLocationDrivingFemale;
				}
				else if (orderType.equals(
						CommEnum.OrderType.DRIVING_SERVICE.getVaule()))
				{
					tempBitmap = bdCarLocationDriving;
				}

				OverlayOptions ooA = new MarkerOptions()
						.position(llcarLocation).icon(tempBitmap)
						.zIndex(zIndex + i).draggable(false);
				// addOverlay returns a general Overlay; MarkerOptions yields a Marker, hence the
				// cast.
				Marker newMarker = (Marker) mBaiduMap.addOverlay(ooA);
				carMarkerList.add(newMarker);
			}
			
			// An empty or null list skips this, so no push starts and polling is not switched on
			// by this path.
			driverListIndex = 0;
			pushDriver(driverListIndex);

		}
	}

	// 批量推送
	private void pushDriver(int index)
	{
		// Offers the order to the driver at index; an index past the end or an empty list does
		// nothing. A driver without a positive id is skipped by sending 703 to the handler.
		System.out.println("pushDriver----:" + index);
		
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();

		if (myApp.getCurDriverList() != null
				&& myApp.getCurDriverList().size() > 0)
		{
			if (index < myApp.getCurDriverList().size())
			{
				Driver driver = myApp.getCurDriverList().get(index);
				if (driver.getDriverId() > 0)
				{
					// Push threads are not kept in thread, so later price or cancel requests do
					// not interrupt them.
					new Thread(new PushOrderTask(this, driver.getTel(),
							taxiOrder.getOrderId())).start();
				}
				else
				{
					handler.sendEmptyMessage(703);
				}

			}
		}
	}

	private void initReceiver()
	{
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Without the order extra the server is asked for the order state; with it, the
				// JSON is read as the accepted order. A JSON error is only printed and the wait
				// continues.
				if (intent.getAction().equals("reveive_driver_resopnse_success"))
				{
					String result = intent.getStringExtra("response_for_new_order");
					if (result == null)		// ThreadManager只带"result"：向服务器查询订单
					{
						new GetOrderTask(myApp.getCurTaxiOrder().getOrderId()).execute();
						return;
					}
					try
					{
						System.out.println("司机接单情况result====:" + result);
						TaxiOrder order = new TaxiOrder(new JSONObject(result));
						driverResponse(order);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

		};
	}

	private void driverResponse(TaxiOrder order)
	{
		// The timer is cancelled first so no later tick polls again or opens the no-driver dialog;
		// a cancelled Timer cannot be scheduled again.
		timer.cancel();
		finish();
		Intent i = new Intent(this, OrderGetOnActivity.class);
		// TaxiOrder is passed as an extra, the same way GetOrderTask puts it in a bundle with
		// putSerializable.
		i.putExtra("taxiOrder", order);
		startActivity(i);
	}

	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		// Registered through the Utils helper and undone in onDestroy with unregisterReceiver.
		Utils.registerAppReceiver(this, receiver, filter);
	}

	private void playDingDong()
	{
		new Thread()
		{
			public void run()
			{
				// MediaPlayer.create returns a prepared player; it is released on completion or on
				// error.
				MediaPlayer player = MediaPlayer.create(OrderWaitingActivity.this, R.raw.driver_accept);

				player.start(); // no need to call prepare(); create() does that
								// for you

				// we also set an onCompletionListener to call release() on the
				// MediaPlayer object when playback is completed
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}
				});

				player.setOnErrorListener(new MediaPlayer.OnErrorListener()
				{
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						mp.release();
						return false;
					}
				});
			}

		}.start();
	}

	/** 等待时间到了仍没有司机应答 */
	private void showDialogNoDriverResponseInfo()
	{
		// Opened by the timer when the count hits zero; raising the price reopens the wait through
		// request 1071, and the other choice cancels the order.
		final AlertDialog dlg = new AlertDialog.Builder(OrderWaitingActivity.this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.no_driver_response);

		LinearLayout addPriceLayout = (LinearLayout) window.findViewById(R.id.addPriceLayout);
		LinearLayout iseeLayout = (LinearLayout) window.findViewById(R.id.iseeLayout);

		addPriceLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();
				Intent i = new Intent(OrderWaitingActivity.this,
						OrderUpdatePriceActivity.class);
				startActivityForResult(i, 1071);
			}
		});

		iseeLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();
				submitCancel();

			}
		});
	}

	private void showDialogPayInfo()
	{
		// Uses the same layout as the no-driver dialog; its second choice finishes the activity
		// before sending the cancel request.
		final AlertDialog dlg = new AlertDialog.Builder(OrderWaitingActivity.this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.no_driver_response);

		LinearLayout addPriceLayout = (LinearLayout) window.findViewById(R.id.addPriceLayout);
		LinearLayout iseeLayout = (LinearLayout) window.findViewById(R.id.iseeLayout);

		addPriceLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();

				Intent i = new Intent(OrderWaitingActivity.this,
						OrderUpdatePriceActivity.class);
				startActivityForResult(i, 1071);
			}
		});

		iseeLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();

				finish();
				submitCancel();
			}
		});
	}

	private void showDialogComfirm()
	{
		// Unlike the back-button dialog, the message text is not set here, so the layout's own
		// text is shown.
		final AlertDialog dlg = new AlertDialog.Builder(OrderWaitingActivity.this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);

		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);

		cancelLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});

		submitLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();

				submitCancel();
			}
		});
	}

	public void submitCancel()
	{
		// Sends the cancel request with an empty reason, the order id and mode 2; the activity
		// stays open until a message or result closes it.
		showProgressDialog();

		if (thread != null && thread.isAlive())
		{
			thread.interrupt();
		}

		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		thread = new Thread(new CancelOrderTask(this, "",
				taxiOrder.getOrderId(), 2));
		thread.start();
	}
	
	
	// 获得订单
	private class GetOrderTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>
	{
		/**
		 * Order id to look up; the task asks the server for the order and, if a driver is on it,
		 * reports to handleMessage as 1076.
		 */
		String orderId;

		public GetOrderTask(String orderId)
		{
			this.orderId = orderId;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params)
		{
			HttpClient httpclient = new DefaultHttpClient();
			
			Passenger passenger = myApp.getCurPassenger();
			
			// Base address from resources, with the current passenger's phone number, password and
			// the order id as query parameters.
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/orderDetail.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword() + "&orderId=" + orderId;

			Log.d("TAXI_PASSENGER", "监听订单状态:" + orderId);

			HttpPost request = Utils.formPost(url);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try
			{
				String response = httpclient.execute(request, responseHandler);

				Log.d("TAXI_PASSENGER", "response text------------:" + response);

				response = response.trim();

				// These reply strings mean no order data; anything else is parsed as JSON, and a
				// parse failure falls to the general catch.
				if (!response.equals("forbidden")
						&& !response.equals("login_error")
						&& !response.equals("error"))
				{
					JSONObject jsonObj = new JSONObject(response);

					TaxiOrder orderDetail = new TaxiOrder(jsonObj);
					
					// Only an order with a driver counts as accepted; otherwise polling goes on at
					// the next tick multiple of ten.
					if(orderDetail.getDriver()!=null){
						Message msg = new Message();
						Bundle data=new Bundle();
						data.putSerializable("taxiOrder", orderDetail);
						msg.setData(data);
						
						msg.what = 1076;
						handler.sendMessage(msg);
					}
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Shuts the client's connections down after success or any failure, since each run
				// makes a new client.
				httpclient.getConnectionManager().shutdown();
			}
			// The result is always null and no onPostExecute is defined; the outcome travels only
			// by the handler message.
			return null;
		}
	}
}
