/*
 * Cancels the current order over the socket shared through the application object, using the
 * stored order code and the phone entry from the account. The result goes to ActivityCancelOrder's
 * handler: 202 when JTJClient reports success, and 7001 when there is no socket or the cancel call
 * returns false.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.activity.ActivityCancelOrder;

import java.net.Socket;

/*
 * 取消订单
 */
public class CancelOrderTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	ActivityCancelOrder activityCancelOrder;

	/**
	 * The context must be an ActivityCancelOrder; the application object is taken from it.
	 */
	public CancelOrderTask(Context context) {
		this.mContext = context;
		this.activityCancelOrder = (ActivityCancelOrder) mContext;
		myApp = (MyApp) activityCancelOrder.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		Message msg = new Message();
		Socket socket = myApp.getSocket();
		// With no open socket, the task reports 7001 at once and contacts nothing.
		if (socket == null) {
			msg.what = 7001;
			activityCancelOrder.getHandler().sendMessage(msg);

			return;
		}

		JTJClient client = new JTJClient();
		String orderCode = myApp.getStrNewOrderCode();
		// Index 1 of getAccount() is the value used as the phone number here.
		String tel = myApp.getAccount()[1];
		boolean regist = client.cancelOrder(socket, tel, orderCode);

		System.out.println("--cancel order result:" + regist);

		if (regist) {
			// This second interrupt check happens after the blocking call and drops only the
			// success message, so an interrupted caller gets no reply; the failure branch does not
			// check.
			if (Thread.currentThread().isInterrupted()) {
				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
				return;
			}

			msg.what = 202;
			activityCancelOrder.getHandler().sendMessage(msg);
		} else {
			System.out.println("无法连接。");

			msg.what = 7001;
			activityCancelOrder.getHandler().sendMessage(msg);
			return;
		}
	}

}
