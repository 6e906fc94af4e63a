/*
 * Runs the passenger's waiting screen after a taxi order is sent. It counts the seconds and
 * switches between the waiting, no-driver, cancelling and driver-accepted panels. It reads the
 * current order and any pending driver response from MyApp, listens for broadcasts registered in
 * onCreate, and ticks a one-second Timer task whose work runs on the UI thread. Retry and cancel
 * go out through RenrenSocket on the socket held by ServiceBdLocation's ThreadManager, and their
 * replies come back as broadcasts. The screen closes with RESULT_OK and a "returnResult" extra of
 * "cancel" or "driverResponse", or with a bare result code from handleMessage.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.evdevik.android.socket.RenrenSocket;
import com.evdevik.android.socket.ThreadManager;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that the Handler built in onCreate, which getHandler exposes,
 * delivers its messages to handleMessage.
 */
public class AppointCallOrderActivity extends Activity implements Constant, Handler.Callback{
	/**
	 * Built by initReceiver, registered by registerReceiver and unregistered in onDestroy, so it
	 * must exist before registration.
	 */
	private BroadcastReceiver receiver;
	private MyApp myApp;
	private LinearLayout backLayout;
	private LinearLayout cancelPointCarLayout, cancelLayout;
	private LinearLayout waitLayout, driverResponseLayout;
	TextView tvTitle;
	private TextView cancelText, driverNameText, distanctText, carNumText;
	private TextView distanctUnit, comingHint;
	private LinearLayout cancelOrderLayout;
	TextView timeWait;
	private LinearLayout noDriverResponseLayout, retryOrderLayout;
	private LinearLayout cancelNoDriverLayout; 
	
	Driver car;
	TextView carAddressTv;
	TextView carCodeTv;
	TextView carStatusTv;
	TextView distinceTv;
	
	private GifView loadingGif;
	
	private Handler handler;
	private MediaPlayer mp;
	
	/**
	 * A java.util.Timer cannot be scheduled again after cancel(), so once any cancel or close path
	 * runs, the counter stays stopped for the rest of this activity's life.
	 */
	Timer timer = new Timer();
	/**
	 * Gates the counter: the tick adds to it only while this is true. It is set false at the limit
	 * or on a no-driver response, and true again after a resubmit or an upload-success broadcast.
	 */
	boolean isRunning = false;
	
	private int intBackCount;

	private GifView waitGif;
	private GifView cancelWaitGif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.appoint_call_order);
		myApp = (MyApp)getApplication();
		handler = new Handler(this);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		findView();
		setListen();
		
		// The first tick comes after one second and then one every second, so timeWait shows the
		// seconds waited.
		timer.schedule(task, 1000, 1000);
		isRunning = true;
		System.out.println("-----AppointCallOrder-----onCreate");
		// A driver response can arrive before this screen exists, so MyApp holds it. "0" selects
		// the no-driver panel, and any other non-empty value selects the driver panel.
		String receiveDriverResponse = myApp.getReceiveDriverResponse();
		if(receiveDriverResponse != null && receiveDriverResponse.length() > 0){
			System.out.println("-----receiveDriverResponse-----"+receiveDriverResponse);
			if(receiveDriverResponse.equals("0")){
				noDriverResponse();
			} else {
				driverResponse();
			}
		} else {
			System.out.println("-----receiveDriverResponse-----null");
		}
		// Must run before registerReceiver, which registers the receiver object this creates.
		initReceiver();
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		registerReceiver();
		
	}

	public void findView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("等待的哥接单");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		TextView noticeTv = (TextView) findViewById(R.id.noticeTv);
		timeWait = (TextView) findViewById(R.id.timeWait);
		cancelPointCarLayout = (LinearLayout) findViewById(R.id.cancelPointCarLayout);
		waitLayout = (LinearLayout) findViewById(R.id.waitLayout);
		cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
		cancelText = (TextView) findViewById(R.id.cancelText);
		
		driverNameText = (TextView) findViewById(R.id.driverNameText);
		distanctText = (TextView) findViewById(R.id.distanctText);
		distanctUnit = (TextView) findViewById(R.id.distanctUnit);
		carNumText = (TextView) findViewById(R.id.carNumText);
		
		cancelOrderLayout = (LinearLayout) findViewById(R.id.cancelOrderLayout);
		driverResponseLayout = (LinearLayout) findViewById(R.id.driverResponseLayout);
		noDriverResponseLayout = (LinearLayout) findViewById(R.id.noDriverResponseLayout);
		retryOrderLayout = (LinearLayout) findViewById(R.id.retryOrderLayout);
		cancelNoDriverLayout = (LinearLayout) findViewById(R.id.cancelNoDriverLayout);
		comingHint = (TextView) findViewById(R.id.comingHint);
		
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		// The loading GIF starts hidden and is only hidden again later.
		loadingGif.setVisibility(View.GONE);
		
		waitGif = (GifView)findViewById(R.id.waitGif);
		waitGif.setGifImage(R.drawable.shenglue);
		
		cancelWaitGif = (GifView)findViewById(R.id.cancelWaitGif);
		cancelWaitGif.setGifImage(R.drawable.shenglue);
		
	}

	public void setListen() {
		// All three cancel controls share one rule: without a network only a toast appears,
		// otherwise the confirmation dialog opens.
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					confirmCancelDialog();
				}
			}
			
		});
		cancelPointCarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					confirmCancelDialog();
				}
			}
			
		});
		cancelOrderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					confirmCancelDialog();
				}
			}
			
		});
		
		// Cancelling from the no-driver panel skips both the dialog and the network check. It
		// stops the timer, shows the cancelling panel with wording that depends on whether the
		// order has a book date, and then sends the cancel.
		cancelNoDriverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timer.cancel();
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if(taxiOrder.getBookDate() != null){
					cancelText.setText("正在取消预约...");
				} else {
					cancelText.setText("正在取消打车...");
				}
				
				noDriverResponseLayout.setVisibility(View.GONE);
				waitLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				
				submitCancel();
			}
		});
		
		// Resends the same current order object that MyApp holds.
		retryOrderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
				} else {
					TaxiOrder order = myApp.getCurTaxiOrder();
					submitOrder(order);
				}
			}
			
		});
		
	}
	
	/**
	 * Picks the reason code in order: "00" by default, "01" when a book date is set, then "02"
	 * when a car number is present. The car-number check runs last, so a booked order with a car
	 * number sends "02". With no ThreadManager nothing happens, and a null socket only shows a
	 * toast.
	 */
	public void submitOrder(TaxiOrder uploadOrder){
		System.out.println("------submitOrder-----");
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		String reason = "00";
		if(uploadOrder.getBookDate() != null){
			reason = "01"; //预约
		}
		
		if(!CommMethod.isEmpty(uploadOrder.getCarNum())){
			reason = "02";
		}
		
		if(threadManager != null){
			Socket socket = threadManager.getSocket();
			if(socket != null ){
				RenrenSocket.uploadOrder(socket, uploadOrder, passenger, reason, myApp);
				
				// Resets to 1 rather than 0, so the display shows 1 at once and the next tick
				// shows 2. The 300 limit is then reached after 299 more ticks.
				timeFirst = 1;
				timeWait.setText(timeFirst+"");
				isRunning = true;
				noDriverResponseLayout.setVisibility(View.GONE);
				waitLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);
				
			} else {
				myApp.displayToast("请求失败");
			}
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each listed code finishes the screen with that same code as its result, and any other
		// code is ignored.
		switch (msg.what) {
			case 701:
				this.setResult(701);
				this.finish();
				break;
			case 702:
				this.setResult(702);
				this.finish();
				break;
			case 703:
				this.setResult(703);
				this.finish();
				break;
			case 705:
				this.setResult(705);
				this.finish();
				break;
			case 706:
				this.setResult(706);
				this.finish();
				break;
			case 707:
				this.setResult(707);
				this.finish();
				break;

		}
		return false;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and unregistering here keeps ticks and broadcasts from reaching a
		// finished activity.
		timer.cancel();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause() {
		Log.d("TAXI_PASSENGER", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "AppointCallOrderActivity onResume");
		super.onResume();
		// Assumes MyApp always has a current order while this screen is open.
		TaxiOrder curOrder = myApp.getCurTaxiOrder();
		Log.d("TAXI_PASSENGER", "AppointCallOrderActivity onResume curOrder.getDriver():"+curOrder.getDriver());
		// Returning to this screen when the order already has a driver (accepted while in the
		// background) closes it with the "driverResponse" result.
		if(curOrder.getDriver() != null){
			driverResponseToHome();
		}
	}
	
	private int timeFirst = 0;
	/**
	 * At one tick per second, 300 ticks is about five minutes before the no-driver panel appears.
	 */
	private int LIMIT_COUNT = 300;
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The Timer runs on its own thread, so the counter and view changes are posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isRunning){
						timeFirst += 1;
						Log.d("TAXI_PASSENGER", "timeFirst==" + timeFirst);
						timeWait.setText(timeFirst+"");
						// Equality fires once per run, because isRunning turns false at the same
						// moment. After a resubmit resets the counter, it can fire again.
						if(timeFirst == LIMIT_COUNT) {
							myApp.displayToast("附近没有司机应答！");
							isRunning = false;
							loadingGif.setVisibility(View.GONE);
							waitLayout.setVisibility(View.GONE);
							noDriverResponseLayout.setVisibility(View.VISIBLE);
						}
					}
					
				}
			});
		}
	};
	
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				// These action strings must match the ones added in registerReceiver character for
				// character.
				if (action.equals("reveive_driver_resopnse_success")) {
					String result = intent.getStringExtra("result");
					System.out.println("司机接单情况result====:"+result);
					if(result.equals("no_driver_response")){
						noDriverResponse();
					} else if(result.equals("driver_response")){
						driverResponse();
					}
				} else if (action.equals("cancel_order_no_driver")){
					// "00" closes the screen as cancelled. "01" and "02" only show a toast and
					// leave the cancelling panel up. Any other value is ignored.
					String str = intent.getStringExtra("result");
					if(str.equals("00")){
						successCancelToHome();
					} else if(str.equals("01")){
						myApp.displayToast("取消失败。");
					} else if(str.equals("02")){
						myApp.displayToast("消息有误。");
					}
				} else {
					// Closes the progress dialog if one is open and restarts counting from 1. The
					// text is not rewritten here, so the new count appears on the next tick.
					if(action.equals("upload_order_success")){
						System.out.println("----appontCallOrder-----");
						closeProgressDialog();
						timeFirst = 1;
						
						isRunning = true;
						waitLayout.setVisibility(View.VISIBLE);
						noDriverResponseLayout.setVisibility(View.GONE);
					}
				}
			}
		};
	}
	
	/**
	 * Both exit paths cancel the timer before finishing, and the caller reads the "returnResult"
	 * extra to tell them apart.
	 */
	private void successCancelToHome(){
		System.out.println("successCancelToHome=====");
		timer.cancel();
		Intent data = new Intent();
		data.putExtra("returnResult", "cancel");
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	private void driverResponseToHome(){
		timer.cancel();
		Intent data = new Intent();
		data.putExtra("returnResult", "driverResponse");
		this.setResult(RESULT_OK, data);
		this.finish();
		System.out.println("关闭等待窗口");
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("reveive_driver_resopnse_success");
		filter.addAction("cancel_order_no_driver");
		filter.addAction("upload_order_success");
		// Goes through the Utils helper, while onDestroy undoes it with the activity's own
		// unregisterReceiver.
		Utils.registerAppReceiver(this, receiver, filter);
	}
	
	private void confirmCancelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		String cancalMsg = "确定取消叫车？";
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		if(taxiOrder.getBookDate() != null){
			cancalMsg = "确定取消预约？";
		}
		builder.setMessage(cancalMsg);
	
		// The positive button, labelled "取消", only closes the dialog. The negative button,
		// labelled "确定", carries out the cancellation.
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				
			}
		});
		
		builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				
				// Stops the timer before showing the cancelling panel so the counter cannot switch
				// panels while the cancel is pending.
				timer.cancel();
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				if(taxiOrder.getBookDate() != null){
					cancelText.setText("正在取消预约...");
				} else {
					cancelText.setText("正在取消打车...");
				}
				waitLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				
				submitCancel();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * If there is no operation id, the order is treated as cancelled locally and the screen closes
	 * at once. Otherwise the cancel is sent and a fallback is armed.
	 */
	public void submitCancel(){
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		String reason = "00";
		String operateId = taxiOrder.getOperationId();
		if(CommMethod.isEmpty(operateId)){ //没有获取操作id，直接返回
			successCancelToHome();
		} else {
			if (threadManager == null || threadManager.getSocket() == null) {
				myApp.displayToast("请求失败");
				// 取消未发出：回到可再次取消或重新呼叫的界面
				cancelLayout.setVisibility(View.GONE);
				if (driverResponseLayout.getVisibility() != View.VISIBLE) {
					(isRunning ? waitLayout : noDriverResponseLayout).setVisibility(View.VISIBLE);
				}
				return;
			} else {
				RenrenSocket.cancelOrder(threadManager.getSocket(), operateId, passenger, reason, myApp);
			}
			// The 30000 ms fallback closes the screen as cancelled whether or not the cancel
			// broadcast ever arrives.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println("30秒没有取消成功，关闭窗口");
					successCancelToHome();
				}
			}, 30000);
		} 
	}
	
	ProgressDialog dialog = null;
	/**
	 * Sets the dialog field that closeProgressDialog and the upload-success broadcast rely on.
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(AppointCallOrderActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// Closes the progress dialog after 10 seconds if no reply has closed it first.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000);
	}
	
	/**
	 * The null check and reset let both the timeout and the upload-success broadcast call this
	 * method. Whichever runs second does nothing.
	 */
	protected void closeProgressDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Swallows the back key with a toast, so only the on-screen back and cancel controls can
		// leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Toast.makeText(getApplicationContext(), "请稍后，订单进行中。", Toast.LENGTH_SHORT).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Creates and starts the player on a new thread, and releases it on completion or on error.
	 */
	private void playDingDong(){
		new Thread() {
			@Override
			public void run() {
				MediaPlayer mPlayer = MediaPlayer.create(AppointCallOrderActivity.this, R.raw.order_success);
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						return false;
					}
				});
			}
		}.start();
	}
	
	/**
	 * Stops the counter and leaves only the no-driver panel visible.
	 */
	private void noDriverResponse(){
		loadingGif.setVisibility(View.GONE);
		isRunning = false;
		waitLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		driverResponseLayout.setVisibility(View.GONE);
		noDriverResponseLayout.setVisibility(View.VISIBLE);
	}
	
	Thread thread;
	Vibrator vibrator = null;
	/**
	 * Clears the stored response so that recreating the screen does not replay it. If the order
	 * has no driver yet, the driver panel shows without details and the screen stays open.
	 */
	private void driverResponse(){
		loadingGif.setVisibility(View.GONE);
		myApp.setReceiveDriverResponse(null);
		waitLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		driverResponseLayout.setVisibility(View.VISIBLE);
		noDriverResponseLayout.setVisibility(View.GONE);
		TaxiOrder order = myApp.getCurTaxiOrder();
		Driver driver = order.getDriver();
		if(driver != null){
			// Vibrates for 500 ms, then plays the sound only if the sound setting is on.
			vibrator.vibrate(500);
			//播放声音
			if(myApp.getSoundOnOff()){
				playDingDong();
			}
			if(order.getBookDate() != null){
				comingHint.setText("已接单，将准时接您!");
			} else {
				comingHint.setText("已接单，正在来接你！");
			}
			driverNameText.setText(driver.getDriverName());
			// Distances above 999 m are shown in kilometres, so 1500 becomes 1.5 passed to
			// convertMoney1StringCN with the unit 公里. A distance of 999 shows as "999" with the
			// unit 米.
			if(driver.getDistance() > 999){
				double  distanctDouble = driver.getDistance() / 1000.0;
				distanctText.setText(CommMethod.convertMoney1StringCN(distanctDouble));
				distanctUnit.setText("公里");
			} else {
				distanctText.setText(driver.getDistance()+"");
				distanctUnit.setText("米");
			}
			carNumText.setText(driver.getCarCode());
			
			//3秒后执行
			Handler h = new Handler();
			// After showing the driver details for 3 seconds, closes with the "driverResponse"
			// result.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println("延迟3秒后执行 准备上车");
					driverResponseToHome();
				}
			}, 3000);
		}
	}
	
}
