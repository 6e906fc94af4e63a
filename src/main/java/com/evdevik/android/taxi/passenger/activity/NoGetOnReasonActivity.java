/*
 * Lets the passenger choose one of four cancellation reasons and cancel the order whose id arrives
 * in the launching intent's "orderId" extra. The submit button opens a confirm dialog. Confirming
 * shows a progress dialog and runs CancelOrderTask on a background thread. Results come back two
 * ways: as Handler messages routed to handleMessage, and as a "cancel_order_no_driver" broadcast
 * that is only received between onResume and onPause. Either success path sets RESULT_OK and
 * finishes the activity.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.task.CancelOrderTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class NoGetOnReasonActivity extends Activity implements Constant, Handler.Callback{
	/**
	 * Created in onCreate with this activity as its callback, so its messages are handled by
	 * handleMessage on the main thread; getHandler exposes it to other code.
	 */
	private Handler handler;
	private MyApp myApp;
	
	private LinearLayout backLayout;
	private TextView tvTitle;
	private Button submitBtn;
	private Button reason1Btn;
	private Button reason2Btn;
	private Button reason3Btn;
	private Button reason4Btn;
	private LinearLayout reason1Layout;
	private LinearLayout reason2Layout;
	private LinearLayout reason3Layout;
	private LinearLayout reason4Layout;
	/**
	 * Starts as the same text the first option's listener sets, so submitting without tapping any
	 * option sends that reason.
	 */
	private String reason = "我已和的哥协商，取消订单";
	private String orderId;
	private BroadcastReceiver receiver;
	/**
	 * Holds the most recently started cancel task thread, so submitCancel can interrupt it if it
	 * is still running.
	 */
	Thread thread;
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_get_on_reason);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		initReceiver();
		orderId =getIntent().getStringExtra("orderId");
	}
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.no_get_on_reason_title));
		
		submitBtn = (Button) findViewById(R.id.submitBtn);
		reason1Btn = (Button) findViewById(R.id.reason1Btn);
		reason2Btn = (Button) findViewById(R.id.reason2Btn);
		reason3Btn = (Button) findViewById(R.id.reason3Btn);
		reason4Btn = (Button) findViewById(R.id.reason4Btn);
		reason1Layout = (LinearLayout) findViewById(R.id.reason1Layout);
		reason2Layout = (LinearLayout) findViewById(R.id.reason2Layout);
		reason3Layout = (LinearLayout) findViewById(R.id.reason3Layout);
		reason4Layout = (LinearLayout) findViewById(R.id.reason4Layout);
	}
	private void setListeners(){
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each option listener stores its own reason text and gives only its own button the
		// selected background, so exactly one option looks selected after any tap.
		reason1Layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				reason = "我已和的哥协商，取消订单";
				reason1Btn.setBackgroundResource(R.drawable.select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason2Layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				reason = "临时有事，暂不打车";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason3Layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				reason = "等太久了，取消打车";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.select);
				reason4Btn.setBackgroundResource(R.drawable.no_select);
			}
		});
		reason4Layout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				reason = "其他原因";
				reason1Btn.setBackgroundResource(R.drawable.no_select);
				reason2Btn.setBackgroundResource(R.drawable.no_select);
				reason3Btn.setBackgroundResource(R.drawable.no_select);
				reason4Btn.setBackgroundResource(R.drawable.select);
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDialogComfirm();
			}
		});
	}
	
	/**
	 * Shared by the show and close methods; null means no progress dialog is currently tracked.
	 */
	ProgressDialog dialog = null;
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The null check and reset make repeated calls harmless, as when handleMessage closes the
	 * dialog twice for message 20006.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	protected String echoPassword(String value) {
		String pwHint = getResources().getString(R.string.password_hint);
		if (!value.equals(pwHint)) {
			String newStr = "";
			for (int i = 0; value != null && i < value.length(); i++) {
				newStr += "·";
			}
			value = newStr;
		}
		return value;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to request code 1366 returning RESULT_OK, by prompting the user to pick a
		// reason.
		if (requestCode == 1366 && resultCode == Activity.RESULT_OK) {
			myApp.displayToast("请选择原因。");
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message, including unknown codes, first closes the progress dialog.
		closeProgressDialog();
		switch (msg.what) {
		// With no break, 20006 also shows the request-failure toast used by 4003.
		case 20006:
			closeProgressDialog();
			// falls through to the request failure toast
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;

		// Unlike successCancelToHome, this returns RESULT_OK without the "returnResult" extra.
		case 1075:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage also run; a plain Handler does
		// nothing there.
		return false;
	}
	
	
	
	public void submitCancel(){
		showProgressDialog();
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
		// The task receives this activity, the current reason, the order id and the constant 1.
		thread = new Thread(new CancelOrderTask(this, reason, orderId, 1));
		thread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a result broadcast that arrives while the
		// activity is paused is not received here.
		unregisterReceiver(receiver);
	}
	@Override
	protected void onResume() {
		Log.d("TAXI_PASSENGER", "onResume");
		super.onResume();
		registerReceiver();
	}
	
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Result "00" means success; "01" and "02" only show a toast, and any other value
				// is ignored.
				if (intent.getAction().equals("cancel_order_no_driver")) {
					String result = intent.getStringExtra("result");
					if (result.equals("00")) {
						// Clears the app's stored last order id only when it matches this order,
						// so a different stored order is left alone. For example, a stored id "A"
						// with orderId "B" stays "A".
						String lastOrderId = myApp.getLastOrderId();
						if (lastOrderId != null && orderId.equals(lastOrderId))
							myApp.setLastOrderId(null);
						// Only the success branch closes the progress dialog before returning to
						// the caller.
						closeProgressDialog();
						successCancelToHome();
					} else if (result.equals("01")) {
						myApp.displayToast("取消失败。");
					} else if (result.equals("02")) {
						myApp.displayToast("消息有误。");
					}
				}
			}
		};
	}

	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cancel_order_no_driver");
		registerReceiver(receiver, mFilter);
	}

	private void successCancelToHome() {
		Intent data = new Intent();
		data.putExtra("returnResult", "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * The dialog is shown first and only then is its window's content replaced by the custom
	 * layout, which is why the cancel and submit layouts are looked up through the window.
	 */
	private void showDialogComfirm(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_comfirm_msg);
		LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the confirm dialog before the progress dialog opens, so the two are not
				// shown together.
				dlg.cancel();
				submitCancel();
			}
		});
	}
}
