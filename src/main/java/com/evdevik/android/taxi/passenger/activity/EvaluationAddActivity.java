/*
 * Lets a passenger rate an order with one to five stars and sends the rating on a background
 * thread. onCreate creates a Handler that calls back into this activity, reads the order id from
 * the launching intent's extras, and wires the star, back and submit listeners. A star tap stores
 * its rank in score and repaints the row. Submitting shows a progress dialog and runs an
 * EvaluationAddTask given this activity, the score and the order id; handleMessage then closes the
 * dialog and acts on the reply code.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.EvaluationAddTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

public class EvaluationAddActivity extends Activity implements Constant, Handler.Callback {

	/**
	 * Public so that code holding this activity, such as the task created on submit, can post
	 * replies that end up in handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}
	private Handler handler;
	ProgressDialog dialog = null;
	private TextView tvTitle;
	private LinearLayout backLayout;
	private Button backBtn;
	private MyApp myApp;
	private String orderId;
	private TaxiOrder orderDetail;
	Thread thread;
	
	private Button submitBtn;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	/**
	 * Kept as a string from "1" to "5" and sent as is; it starts at "1", so submitting without
	 * tapping a star sends a one-star rating.
	 */
	private String score = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_add);
		myApp = (MyApp) getApplication();
		// Created in onCreate on the main thread, so posted messages run handleMessage on that
		// thread, where views and dialogs may be touched.
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(
				R.string.evaluation_add_title));
		submitBtn = (Button) findViewById(R.id.submitBtn);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// orderId stays null when the intent carries no extras; evaluationAdd checks it with
			// CommMethod.isEmpty before submitting.
			orderId = extras.getString("orderId");
		}
	}

	private void setListeners() {
		// 返回
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 如果该订单是最后订单，则从application中移除该订单 */
				String orderId = myApp.getLastOrderId();
				// The local orderId shadows the field, so the field is named through
				// EvaluationAddActivity.this; the application's last-order id is cleared only when
				// it is the order being rated here.
				if (orderId != null && orderId.equals(EvaluationAddActivity.this.orderId)) {
					myApp.setLastOrderId(null);
				}
				finish();
			}
		});
		
		star1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each star listener sets score to its own rank and selects stars 1 up to that
				// rank, e.g. tapping star 3 gives score "3" with stars 1 to 3 selected and 4 and 5
				// unselected.
				score = "1";
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_noselect);
				star3.setImageResource(R.drawable.star_noselect);
				star4.setImageResource(R.drawable.star_noselect);
				star5.setImageResource(R.drawable.star_noselect);
			}
		});
		
		star2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score = "2";
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_select);
				star3.setImageResource(R.drawable.star_noselect);
				star4.setImageResource(R.drawable.star_noselect);
				star5.setImageResource(R.drawable.star_noselect);
			}
		});
		
		star3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score = "3";
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_select);
				star3.setImageResource(R.drawable.star_select);
				star4.setImageResource(R.drawable.star_noselect);
				star5.setImageResource(R.drawable.star_noselect);
			}
		});
		
		star4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score = "4";
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_select);
				star3.setImageResource(R.drawable.star_select);
				star4.setImageResource(R.drawable.star_select);
				star5.setImageResource(R.drawable.star_noselect);
			}
		});
		
		star5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score = "5";
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_select);
				star3.setImageResource(R.drawable.star_select);
				star4.setImageResource(R.drawable.star_select);
				star5.setImageResource(R.drawable.star_select);
			}
		});
		
		// 提交
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluationAdd();
			}
		});
	}

	/**
	 * 提交评价
	 */
	private void evaluationAdd() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (CommMethod.isEmpty(orderId)) {
				myApp.displayToast("缺少订单id");
			} else {
				// A new submit while an earlier thread is still alive interrupts that thread and
				// then starts another; the interrupt only has an effect if the task checks for it.
				if (thread != null && thread.isAlive())
					thread.interrupt();
				
				this.showProgressDialog();
				thread = new Thread(new EvaluationAddTask(this, score, orderId));
				thread.start();
			}
		}
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog() {

		// The dialog is kept in a field so closeProgressDialog can dismiss it when a reply
		// arrives; cancelling it only dismisses it and leaves the thread running.
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The null check and reset let this be called again without effect, since handleMessage calls
	 * it for every message.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Returns the text unchanged when it equals the password hint, otherwise a run of '·' of the
	 * same length, e.g. "abc" becomes "···".
	 */
	protected String echoPassword(String orgPass) {
		String passwordHint = getResources().getString(R.string.password_hint);
		if (!orgPass.equals(passwordHint)) {
			String temp = "";
			char tempch = '·';
			for (int i = 0; orgPass != null && i < orgPass.length(); i++)
				temp += tempch;
			orgPass = temp;
		}
		return orgPass;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs before the switch, so the dialog closes for every reply code, including ones the
		// switch does not list.
		closeProgressDialog();
		switch (msg.what) {
		// 4001 returns RESULT_OK to the caller and closes the screen; 4003 and 20010 only show a
		// toast and leave the screen open so the user can submit again.
		case 4001:
			setResult(RESULT_OK);
			finish();
			break;
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in onCreate adds nothing there.
		return false;
	}
}
