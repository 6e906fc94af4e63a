/*
 * Lets the passenger raise the price of the app's current taxi order and choose a tip of 3, 5 or a
 * custom amount before sending the change. The tip field is written by the two preset buttons, the
 * custom-tip text watcher and its focus listener, and it is read only when updateOrder builds
 * UpdatePriceOrderTask on a worker thread. The reply reaches handleMessage through handler, which
 * closes the progress dialog and finishes with RESULT_OK on success. The dialog also closes itself
 * after 10 seconds if no reply comes.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.UpdatePriceOrderTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class OrderUpdatePriceActivity extends Activity implements Constant,Handler.Callback{
	private Handler handler;
	private MyApp myApp;
	private Button price3Btn;
	private Button price5Btn;
	private ClearEditText priceEdit;
	private ClearEditText otherPriceEdit;
	/**
	 * Stays "0" when the order has no tip and the user picks nothing.
	 */
	private String tip = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.order_update_price);
	    myApp = (MyApp)getApplication();
	    handler = new Handler(this);
	    findView();
	    setListen();
	    // The manager is fetched after the views are set up; onTouchEvent needs it before any
	    // touch arrives.
	    manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	public Handler getHandler(){
		return handler;
	}
	
	 //点击空隙 软件盘消失
	InputMethodManager manager ;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only gets touches no view consumed, so tapping blank space hides the
		// keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	public void findView(){
		price3Btn = (Button)findViewById(R.id.price3Btn);
		price5Btn = (Button)findViewById(R.id.price5Btn);
		priceEdit = (ClearEditText)findViewById(R.id.priceEdit);
		otherPriceEdit = (ClearEditText)findViewById(R.id.otherPriceEdit);
		
		// Prefills from the current order. The listeners are attached later in setListen, so
		// setting otherPriceEdit here does not fire the text watcher, and tip is assigned directly
		// instead.
		TaxiOrder order = myApp.getCurTaxiOrder();
		priceEdit.setText(order.getPrice()+"");
		String tempTip = order.getTip();
		if(tempTip!=null){			
			tip = tempTip;
			if(tempTip.equals("3")){
				price3Btn.setBackgroundResource(R.drawable.green_btn_style);
				price3Btn.setTextColor(getResources().getColor(R.color.normal));
			}
			else if(tempTip.equals("5")){
				price5Btn.setBackgroundResource(R.drawable.green_btn_style);
				price5Btn.setTextColor(getResources().getColor(R.color.normal));
			}
			else{				
				otherPriceEdit.setText(tempTip);
			}
		}	
		
	}
	
	
	public void setListen(){
		findViewById(R.id.cancelLayout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});	
		findViewById(R.id.updateLayout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: empty price, then CommMethod.isMoney format, then the
				// minimum. For example, with countPrice 20, input 18 is refused and 20 is accepted
				// because only a lower value fails.
				if(TextUtils.isEmpty(priceEdit.getText())){
					myApp.displayToast("请输入费用");
				}
				else{
					String price = priceEdit.getText().toString();
					if(!CommMethod.isMoney(price)){
						myApp.displayToast("金额输入有误");	
					}
					else{
						double intputPriceDouble = Double.parseDouble(price);
						TaxiOrder order = myApp.getCurTaxiOrder();
						if(intputPriceDouble<order.getCountPrice())   {
							myApp.displayToast("费用必须大于默认费用"+CommMethod.convertMoneyString(order.getCountPrice(), null)+"元");
						}
						else{
							updateOrder();
						}
					}	
				}	
			}	
		});
		
		otherPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				  
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit overwrites tip with the raw text, so clearing the field leaves tip as
				// an empty string, not "0".
				tip = otherPriceEdit.getText().toString();
			}
		}); 
		
		price3Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tip = "3";
				price3Btn.setBackgroundResource(R.drawable.green_btn_style);
				price3Btn.setTextColor(getResources().getColor(R.color.normal));
				// Picking a preset only restyles the other preset; text left in the custom field
				// is kept but no longer used unless it is edited again.
				price5Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price5Btn.setTextColor(getResources().getColor(R.color.gray_color));
			}
		});
		price5Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tip = "5";
				price3Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price3Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price5Btn.setBackgroundResource(R.drawable.green_btn_style);
				price5Btn.setTextColor(getResources().getColor(R.color.normal));
			}
		});
		
		otherPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Only gaining focus matters: tip becomes the custom text, or "0" if it is empty,
				// and both presets are shown as unselected.
				if(!hasFocus) return;
				tip = otherPriceEdit.getText().length() > 0 ? otherPriceEdit.getText().toString() : "0";
				price3Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price3Btn.setTextColor(getResources().getColor(R.color.gray_color));
				price5Btn.setBackgroundResource(R.drawable.wallet_btn_bg);
				price5Btn.setTextColor(getResources().getColor(R.color.gray_color));
			}
		});
	}
	
	ProgressDialog dialog = null;
	Thread thread;
	@Override
	public boolean handleMessage(Message msg) {
		// Any reply closes the dialog, including codes not handled below.
		closeProgressDialog();
		switch (msg.what) {
			case 4001: //操作成功
				// RESULT_OK tells the caller that the price change went through.
				setResult(RESULT_OK);
				finish();
				break;       
			case 20010: //登录失败
				myApp.displayToast("登录失败。");
				break;
			case 4003: //请求失败
				myApp.displayToast("请求失败。");
				break;
		}
		return false;
	}
	protected void showProgressDialog(){
		//加载框
		dialog = ProgressDialog.show(this,null,"正在发送，请稍后…");
		// The timer closes only the dialog it was started for, so a newer dialog opened within the
		// 10 seconds is not closed by an old timer.
		final ProgressDialog shownDialog = dialog;
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}	
		});
		// The Handler is created on the main thread, so the timeout runs there after 10000 ms.
		new Handler().postDelayed(new Runnable(){  
			@Override
			public void run() {  
			    System.out.println("10秒没有回复，关闭loading");
			    if(dialog == shownDialog) closeProgressDialog(); //关闭loading
			}  
		}, 10000);  
	}
	protected void closeProgressDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	public void updateOrder(){
		showProgressDialog();
		// A still-running earlier request thread is interrupted before a new one starts.
		if(thread!=null && thread.isAlive()){
			thread.interrupt();
		}
		String price = priceEdit.getText().toString();
		// Price is re-read from the field at send time, while tip holds the last choice made by
		// the preset buttons or the custom field.
		thread = new Thread(new UpdatePriceOrderTask(this,price,tip,1));
		thread.start();
	}
	
}
