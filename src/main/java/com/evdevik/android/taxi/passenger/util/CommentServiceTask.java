/*
 * Sends the passenger's rating of the current order's service over the shared socket. Before
 * sending, it turns the driver's current service level text into a letter from A to D by comparing
 * it with four string resources. The reply is posted to ActivityCommentServicing's handler: 102 on
 * success, and 7001 when there is no socket or the reply is null or "error".
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityCommentServicing;

import java.net.Socket;

/*
 * 对服务进行评价
 */
public class CommentServiceTask implements Runnable, Constant {
	Context mContext;
	MyApp myApp;
	ActivityCommentServicing activityCommentServicing;

	/**
	 * The context must be an ActivityCommentServicing, which supplies both the handler and the
	 * application object.
	 */
	public CommentServiceTask(Context context) {
		this.mContext = context;
		activityCommentServicing = (ActivityCommentServicing) mContext;
		myApp = (MyApp) activityCommentServicing.getApplication();
		Log.d("TAXI_PASSENGER", "Thread CommentServiceTask started...");
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		Message msg = new Message();
		Socket socket = myApp.getSocket();
		// With no socket, 7001 is reported without building a comment.
		if (socket == null) {
			msg.what = 7001;
			activityCommentServicing.getHandler().sendMessage(msg);

			return;
		}

		JTJClient client = new JTJClient();
		String tel = myApp.getAccount()[1];
		String orderCode = myApp.getStrNewOrderCode();
		// The checks are independent ifs on the same level text; if the text matches none of the
		// four resources, comment stays null and is still passed to commentService.
		String comment = null;
		if (myApp.getResources().getString(R.string.tip_A).equals(myApp.getDriver().getCurrentServiceLevel())) {
			comment = "A";
		}
		if (myApp.getResources().getString(R.string.tip_B).equals(myApp.getDriver().getCurrentServiceLevel())) {
			comment = "B";
		}
		if (myApp.getResources().getString(R.string.tip_C).equals(myApp.getDriver().getCurrentServiceLevel())) {
			comment = "C";
		}
		if (myApp.getResources().getString(R.string.tip_D).equals(myApp.getDriver().getCurrentServiceLevel())) {
			comment = "D";
		}
		String commentServiceResult = client.commentService(socket, tel, orderCode, comment);

		// Any non-null reply other than "error" counts as success.
		if (commentServiceResult == null || commentServiceResult.equals("error")) {
			System.out.println("无法连接。");
			msg.what = 7001;
			activityCommentServicing.getHandler().sendMessage(msg);
			return;
		} else {
			// If the thread was interrupted during the blocking call, the success message is
			// dropped and the handler hears nothing.
			if (Thread.currentThread().isInterrupted()) {
				Log.d("TAXI_PASSENGER", "thread isInterrupted, return");
				return;
			}

			msg.what = 102;
			activityCommentServicing.getHandler().sendMessage(msg);
		}
	}

}
