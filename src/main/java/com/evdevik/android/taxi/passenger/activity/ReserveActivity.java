/*
 * Lets a passenger book a taxi for a later time, either a plain booking or one for the car passed
 * in the "car" Intent extra. The time, start and end pickers are launched for a result; the time
 * comes back in the result Intent, while the two addresses are read from the app-wide current
 * order held by MyApp. Submitting checks those three fields, stores the time on that shared order
 * and runs a NewOrderTask on a new thread behind a progress dialog. The result comes back either
 * as a Handler message or as an "upload_order_success" broadcast, and either path closes the
 * dialog.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.NewOrderTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.Date;
import java.util.List;

/**
 * Implements Handler.Callback so that messages sent to the handler built in onCreate reach
 * handleMessage on the main thread.
 */
public class ReserveActivity extends Activity implements Constant, Handler.Callback {
	
	private TextView confirmTime;
	private TextView cancelTime;
	/**下面布局的组件*/
	private TextView tvTitle;
	private LinearLayout backLayout;
	private LinearLayout reserveTimeLayout;
	private LinearLayout reserveEndPlaceLayout;
	
	private LinearLayout reserveStartPlaceLayout;
	private LinearLayout reserveSubmitLayout;
	private TextView reserveTimeText;
	private TextView reserveStartText;
	private TextView reserveEndText;
	/**
	 * Holds the picked time in the "yyyy-MM-dd HH:mm" pattern for the order and the task, while
	 * reserveTimeText holds a separate display form. It stays null until a time is picked.
	 */
	private String reserveTimeStr;
	private LinearLayout timeSelectLayout;
	
	private Handler handler;
    private MyApp myApp;
    /**
     * Is non-null only while the sending dialog is showing; closeProgressDialog sets it back to
     * null so that a second close does nothing.
     */
    ProgressDialog dialog = null;
    private BroadcastReceiver receiver;
    
    View view;
    InputMethodManager manager;
    /**
     * Holds the latest order-sending thread so a new submit can interrupt one still running.
     */
    Thread thread;
    
    PopupWindow popupWindow;
	private TextView reserveDriverSign;
	private LinearLayout pointCollectDriver;
	private TextView driverNameTxt;
	private TextView carCodeTxt;
	
	int width, height;
	
	/**
	 * Is null for a plain booking. When set, findViews fills in the driver and car rows and uses
	 * the specific-car title.
	 */
	Car car;
	
	/**
     * 返回handler。
     * @return
     */
    public Handler getHandler() {
        // Exposes the activity's Handler to other code; it is null until onCreate has run.
        return handler;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_activity);

        myApp = (MyApp) getApplication();
        handler = new Handler(this);
        //判断是普通预约还是指定车辆预约
        car = (Car) getIntent().getSerializableExtra("car");
        // Must run after car is read, because findViews picks the title and the driver row from
        // it.
        findViews();
        setListeners();
        
        manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // The receiver must exist before registerReceiver hands it to the system. onDestroy
        // unregisters this same instance.
        initReceiver();
        //注册
		registerReceiver();
		//清除订单缓存
		myApp.setCurTaxiOrder(null);
    }

    /**点击空白处关闭软键盘*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on the first touch of a gesture, and only when a focused view with a window
        // token can own the keyboard.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    
    /** 得到各个组件 */
	private void findViews() {
		//时间选择对话框的确认和取消两个按钮
		confirmTime = (TextView) findViewById(R.id.confirm);
		cancelTime = (TextView) findViewById(R.id.cancel);
		/**下面布局的组件*/
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		reserveEndPlaceLayout = (LinearLayout) findViewById(R.id.reserveEndPlaceLayout);
		pointCollectDriver = (LinearLayout) findViewById(R.id.pointCollectDriver);
		reserveStartPlaceLayout = (LinearLayout) findViewById(R.id.reserveStartPlaceLayout);
		reserveTimeLayout = (LinearLayout) findViewById(R.id.reserveTimeLayout);
		reserveSubmitLayout = (LinearLayout) findViewById(R.id.reserveSubmitLayout);
		//判断是否是指定车辆预约
		if(car != null){
			tvTitle.setText(getResources().getString(R.string.point_reserve_call));
		}
		else{
			tvTitle.setText(getResources().getString(R.string.reserve_call));
			// Plain bookings have no assigned driver, so the driver and car row is removed from
			// the layout.
			pointCollectDriver.setVisibility(View.GONE);
		}
		reserveTimeText = (TextView) findViewById(R.id.reserveTimeText);
		reserveTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		reserveDriverSign = (TextView) findViewById(R.id.reserveDriverSign);
		reserveDriverSign.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		reserveStartText = (TextView) findViewById(R.id.reserveStartText);
		reserveStartText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		reserveEndText = (TextView) findViewById(R.id.reserveEndText);
		reserveEndText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		driverNameTxt = (TextView) findViewById(R.id.driverNameTxt);
		driverNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		carCodeTxt = (TextView) findViewById(R.id.carCodeTxt);
		carCodeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		if(car != null){
			carCodeTxt.setText(car.getCarNo());
			driverNameTxt.setText(car.getDriverName());
			
		}
		
	}
    
    public void setListView(List<SuggestionResult.SuggestionInfo> info){
        
    }

    /**
     * 设置按钮的监听事件
     */
    private void setListeners() {
    	//提交预约
    	reserveSubmitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!myApp.isNetworkAvailable()){
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				// Each of the three checks shows its own toast and stops at the first empty field,
				// in the order time, start, end.
				String str = reserveTimeText.getText().toString();
				//首先判断出发时间、起点和终点有没有选择或填写
				if(TextUtils.isEmpty(reserveTimeText.getText())){
					myApp.displayToast("请选择出发时间");
					return;
				}
				String starPlace = reserveStartText.getText().toString();
				if(TextUtils.isEmpty(reserveStartText.getText())){
					myApp.displayToast("请输入出发地");
					return;
				}
				String endPlace = reserveEndText.getText().toString();
				if(TextUtils.isEmpty(reserveEndText.getText())){
					myApp.displayToast("请输入目的地");
					return;
				}
				// Silent guard: the text views can be non-empty while reserveTimeStr was never
				// set, and in that case nothing is submitted.
				if(CommMethod.isEmpty(reserveTimeStr) || CommMethod.isEmpty(starPlace) || CommMethod.isEmpty(endPlace)){
					return;
				}
				
				// Writes the time onto the shared order that the start and end screens fill in,
				// then submits that same object.
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				taxiOrder.setUseTime(reserveTimeStr);
				submitOrder(taxiOrder);
			}
		});
    	
    	//跳转至目的地
    	reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReserveActivity.this, ReserveEndPlaceActivity.class);
				// The request codes let onActivityResult tell the three picker screens apart.
				startActivityForResult(i, HOME_OPTION.RESERVE_END_PLACE_SELECT);
			}
		});
    	//跳转至出发地
    	reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReserveActivity.this, ReserveStartPlaceActivity.class);
				startActivityForResult(i, HOME_OPTION.RESERVE_START_PLACE_SELECT);
			}
		});
    	//跳转至时间选择
    	reserveTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//时间选择对话框
				Intent i = new Intent(ReserveActivity.this, SelectTimeDialogActivity.class);
				startActivityForResult(i, HOME_OPTION.RESERVE_TIME_SELECT);
			}
		});
    	//返回上个页面（取消）
    	backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /** 显示ProgressDialog。*/
    protected void showProgressDialog() {
        // Lets the user cancel with Back; cancelling only dismisses the dialog and does not stop
        // the sending thread.
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        
        // Closes the dialog after 10000 ms if no reply has closed it first. This runs even when a
        // reply already came, which is harmless because closeProgressDialog checks for null.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("10秒没有回复，关闭loading");
				closeProgressDialog();
			}
		}, 10000);
        
    }
    
	/** 关闭ProgressDialog。*/
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Any message, known or not, first ends the waiting dialog.
		closeProgressDialog();
		
        // 4001 means success: the screen closes and opens the order-waiting screen. 20010 and 4003
        // only show a toast, and any other code is ignored.
        switch (msg.what) {
        // 预约提交成功
        case 4001:
            finish();
            
    		Intent i = new Intent(ReserveActivity.this, OrderWaitingActivity.class);
    		startActivity(i);
            break;
		case 20010: // 登录失败
			myApp.displayToast("登录失败。");
			break;
        case 4003:
            myApp.displayToast("请求失败。");
            break;
		}
		// Returning false marks the message as unhandled here, so the Handler's own handleMessage
		// is still called.
		return false;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver must not outlive the activity.
		unregisterReceiver(receiver);
	}
	
	
	/**
	 * 处理时间、出发地、目的地选择页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "onActivityResult");
		// This runs before onResume when returning from a picker, so onResume sees the updated
		// texts.
		if (requestCode == HOME_OPTION.RESERVE_TIME_SELECT) {//获取预约时间
			if (resultCode == RESULT_OK) {
				String reservetime=data.getStringExtra("reservetime");
				// 拿到预约时间
				System.out.println("reservetime=="+reservetime);
				if(!CommMethod.isEmpty(reservetime)){
					// Parsing and then re-formatting brings the picker's string into the exact
					// "yyyy-MM-dd HH:mm" form stored in reserveTimeStr. The display text comes
					// separately from CommMethod.getDateStr.
					Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
					reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
					
					//获得预约时间的yyyy-MM-dd HH:mm字符串
					reserveTimeStr = reservetime;
					//获得用于显示的时间字符串
					String dateStr = CommMethod.getDateStr(reserveDate);
					reserveTimeText.setText(dateStr);
				}
			}
		}else if(requestCode == HOME_OPTION.RESERVE_START_PLACE_SELECT){//获取出发地
			if(resultCode == RESULT_OK){
				// The start screen's choice is not read from data; it is read from the shared
				// current order.
				reserveStartText.setText(myApp.getCurTaxiOrder().getStartAddr());
			}
		}else if(requestCode == HOME_OPTION.RESERVE_END_PLACE_SELECT){
			if(resultCode == RESULT_OK){
				reserveEndText.setText(myApp.getCurTaxiOrder().getEndAddr());
			}
		}
	}
	
	/**
	 * 判断两个输入框的文本不能为空，且时间不能为空
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAXI_PASSENGER", "onResume");
		// Turns the submit button green only once all three fields have text. Nothing here turns
		// it back.
		if(!TextUtils.isEmpty(reserveStartText.getText()) && !TextUtils.isEmpty(reserveEndText.getText()) && !TextUtils.isEmpty(reserveTimeText.getText())){
			reserveSubmitLayout.setBackgroundResource(R.drawable.rect_green_conner_layout_selector);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
	/**
	 * 保存目的地信息
	 * 提交预约单
	 * @param taxiOrder
	 */
	public void submitOrder(TaxiOrder taxiOrder) {
		System.out.println("------submitOrder-----");
		// A missing start address stops the submit before the dialog or the thread starts.
		if(CommMethod.isEmpty(taxiOrder.getStartAddr())){
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		showProgressDialog();
		// 启动线程，发送提交订单协议
        if (thread != null && thread.isAlive()) {
        	thread.interrupt();
        }
        // Only reserveTimeStr goes to the task directly, along with this activity.
        thread = new Thread(new NewOrderTask(ReserveActivity.this, reserveTimeStr));
        thread.start();
        
        String endAddr = taxiOrder.getEndAddr();
        String endlatiStr = taxiOrder.getEndLat();
		String endlongtiStr = taxiOrder.getEndLng();
        // The end point is saved for later only when its name, latitude and longitude are all
        // present.
        if(!CommMethod.isEmpty(endAddr) && !CommMethod.isEmpty(endlatiStr) && !CommMethod.isEmpty(endlongtiStr)){
			AddressInfo addressInfo=new AddressInfo();
			addressInfo.setLati(endlatiStr);
			addressInfo.setLongi(endlongtiStr);
			addressInfo.setName(endAddr);
			addressInfo.setType("endAddr");
			
			// Runs right after the thread starts, so it does not wait for the order result.
			myApp.compareLocalAddressForName(addressInfo);
		}
	}

    /**
     * 初始化广播接收者。
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Only the "upload_order_success" action is registered, but the check keeps other
                // actions out.
                if (intent.getAction().equals("upload_order_success")) {// 如果是提交订单返回的广播
                	closeProgressDialog();
                	
                	String result = intent.getStringExtra("result");
                	reserveSubmitLayout.setEnabled(true);
                	// "00" returns RESULT_OK to the caller and closes the screen. "01" and "02"
                	// show a toast, and any other code only re-enables the button.
                	if (result.equals("00")) {
                		//提交预约成功
                        Intent data=new Intent();  
                        ReserveActivity.this.setResult(RESULT_OK, data);  
                        finish();
                	} else if (result.equals("01")) {
                		myApp.displayToast("打车失败。");
                	} else if(result.equals("02")){
                		myApp.displayToast("消息有误。");
                	}
                	
                }
            }
        };
	}

    /**
     * 注册广播。
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_order_success");
        // Registered for the whole time the activity exists, so a broadcast that arrives while the
        // activity is paused is still handled.
        registerReceiver(receiver, filter);
    }
	
}
