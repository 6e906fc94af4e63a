/*
 * Shows a waiting screen while TaskRegister runs on a background thread, then finishes with a
 * result code for the caller. Codes 701, 702, 703 and 705 arriving at handleMessage become the
 * same result codes. Any other code finishes the screen without setting a result. A 30-second
 * Timer sets bTimeOut, returns 704 and finishes, and after that handleMessage ignores messages.
 * Pressing back twice interrupts the task and returns 203, and any touch or other key resets that
 * count.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.TaskRegister;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册中界面
 */
public class ActivityRegistering extends Activity implements Constant,
		Handler.Callback, GestureDetector.OnGestureListener{
	private MyApp myApp;
	Thread thread;
	/**
	 * Written by the Timer thread and read by handleMessage on the main thread, so a late task
	 * reply cannot overwrite the 704 result.
	 */
	private boolean bTimeOut = false;
	private Handler handler;
	private int intBackCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		((TextView) findViewById(R.id.tvWaiting)).setText("正在注册，请稍候……");
		thread = new Thread(new TaskRegister(this));
		thread.start();

		// TimerTask runs on the Timer's own thread, not the UI thread, and calls setResult and
		// finish from there.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// 超时30秒自动退出
				bTimeOut = true;
				setResult(704);
				finish();
			}
		}, 30000);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!bTimeOut) {
			switch (msg.what) {
			case 701:
				setResult(701);
				break;
			case 702:
				setResult(702);
				break;
			case 703:
				setResult(703);
				break;
			case 705:
				setResult(705);
				break;
			default:
				break;
			}
			finish();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press brings the count to 1 and shows a toast. The second press cancels
			// with 203. Returning true consumes every key, including back's default close.
			intBackCount++;
			if (intBackCount <= 1) {
				myApp
						.displayToast(getResources().getString(
								R.string.back_again_to_cancel));
			} else {
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				setResult(203);
				finish();
			}
		} else {
			intBackCount = 0;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch clears a pending first back press, so cancelling needs two presses in a row.
		intBackCount = 0;
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
