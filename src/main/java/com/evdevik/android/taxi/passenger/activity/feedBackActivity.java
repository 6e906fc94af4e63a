/*
 * Collects a feedback message of up to 200 characters for an order and submits it on a background
 * thread. onCreate reads the order id from the launching intent's extra keyed by ID, attaches the
 * text watcher that trims input and refreshes the remaining-count label, then binds the back and
 * submit buttons. Submitting shows a progress dialog and starts a thread running a FeedbackTask
 * built from this activity, the text and the order id. Replies arrive as messages on the handler,
 * where handleMessage closes the dialog and shows a toast for the outcome.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.task.FeedbackTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 意见反馈活动类
 */
public class feedBackActivity extends Activity implements Constant,
		Handler.Callback {
		/**
		 * Upper bound on the length returned by calculateLength; the watcher trims input back to
		 * it, and the label shows what remains below it.
		 */
		private static final int MAX_COUNT = 200;
		private EditText mEditText = null;
		private TextView mTextView = null;
		Thread thread;
		private Handler handler;
		/**
		 * Intent extra key under which callers pass the order id that onCreate reads.
		 */
		public static String ID ="feedBackActivity";
		private MyApp myApp;
		private TextView tvTitle;
		private LinearLayout backLayout,submitLayout;
		private String orderId;
	// 进度显示框
	ProgressDialog dialog = null;

	/**
	 * Exposes the handler whose messages reach handleMessage, because this activity is that
	 * handler's callback.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_1);
		myApp = (MyApp) getApplication();
		// Created in onCreate, so it is bound to the main thread and is ready before any submit
		// can run.
		handler = new Handler(this);
		this.mEditText = (EditText)findViewById(R.id.mEditText1);
        this.mEditText.addTextChangedListener(mTextWatcher);
        this.mEditText.setSelection(this.mEditText.length());
        this.mTextView = (TextView)findViewById(R.id.mTextView1);
        orderId =getIntent().getStringExtra(ID);
        Log.d("XXW", "订单ID"+orderId);
        
        // Must run after mTextView is found, since it writes into that label.
        setLeftCount();
		findViews();
		setListeners();
	}
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
		tvTitle.setText(getResources().getString(R.string.my_feedback_title));
	}
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(
							R.string.no_network));
				} else {
					final String msg = mEditText.getText().toString();
					if(CommMethod.isEmpty(msg)){
						myApp.displayToast("请输入意见内容");
					}else {
						// A thread still running from an earlier submit is interrupted before the
						// reference is replaced by a new one.
						if (thread != null && thread.isAlive()) {
					
							thread.interrupt();
						}
						showProgressDialog();
						thread = new Thread(new FeedbackTask(
								feedBackActivity.this,msg,orderId));
						thread.start();
						
					}
				}
			}
		});
		
	}
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在提交，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	// 处理任务返回消息
	@Override
	public boolean handleMessage(Message msg) {
		// Closed before the switch so that every reply, including codes with no case, removes the
		// dialog.
		closeProgressDialog();

		switch (msg.what) {
	
		// Only this code finishes the activity; the two failure codes leave the text in place for
		// another try.
		case 4001:
			myApp.displayToast("提交成功。");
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
		// built in onCreate does nothing more with it.
		return false;
	}

	/**
	 * 计算输入内容的长度，每个字符都算1个字符
	 * 
	 * @param c
	 * @return
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		// Both branches add 1, so the result always equals c.length(); for example, "ab中" gives 3.
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 1;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		mTextView.setText("还可以输入" + String.valueOf(MAX_COUNT - getInputCount()) + "字");
	}

	private long getInputCount() {
		return calculateLength(mEditText.getText().toString());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
	private int editStart;
	private int editEnd;


		public void afterTextChanged(Editable s) {

			// After typing, the cursor is usually collapsed, so editStart equals editEnd and each
			// loop pass below removes one character just before the cursor.
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			mEditText.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			// 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				// For example, a paste that makes 203 characters with the cursor at 203 runs three
				// passes, deleting [202,203), [201,202) and [200,201), which leaves 200 characters
				// with the cursor at 200.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mEditText.setSelection(editStart);

			// 恢复监听器
			mEditText.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
	};
	
}
