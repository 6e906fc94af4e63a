/*
 * Runs one Alipay payment and reports its raw result to the calling page. run builds the order
 * info from the subject and price, signs it and calls PayTask.pay, which returns only after the
 * Alipay screen has finished; the result string then goes to the page's Handler. The page passes
 * that message to paid to learn whether the payment went through.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.msp.AlipayUtil;
import com.alipay.android.msp.Project;
import com.alipay.android.msp.Result;
import com.alipay.android.msp.Rsa;
import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

/**
 * 支付宝支付：按金额生成订单信息并调起支付宝，支付宝的返回串以 what=what 的消息（obj 为返回串）
 * 发给调用页面的 Handler，页面用 com.alipay.android.msp.Result 解析（与 MarriageActivity 的做法相同）。
 */
public class AlipayTask implements Runnable {
	private Activity activity;
	private Handler handler;
	private int what;
	private String subject;
	private String price;

	public AlipayTask(Activity activity, Handler handler, int what, String subject, String price) {
		this.activity = activity;
		this.handler = handler;
		this.what = what;
		this.subject = subject;
		this.price = price;
		Log.d("TAXI_PASSENGER", "Thread AlipayTask started...");
	}

	@Override
	public void run() {
		// The subject serves as both the order's title and its body.
		Project project = new Project(subject, subject, price);
		String info = AlipayUtil.getNewOrderInfo(project, "", "");
		// The signature covers the order info as built so far, so it is computed before the sign
		// and sign type parameters are appended, and it is URL-encoded before being quoted into
		// the string.
		String sign = URLEncoder.encode(Rsa.sign(info, "YOUR_RSA_PRIVATE_KEY"));
		info += "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(info, true);
		Log.i("TAXI_PASSENGER", "result = " + result);
		Message msg = new Message();
		msg.what = what;
		// obj carries the unparsed result string, the shape paid reads back.
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/** Reads the message this task sent: true when paid; a refusal is shown as a toast (no status: nothing). */
	public static boolean paid(Activity activity, Message msg) {
		Result result = new Result((String) msg.obj);
		result.parseResult();
		String payResult = result.getResultStatus();
		// Only a non-null status other than success is toasted; a null status gives no toast and
		// counts as unpaid.
		if (payResult != null && !payResult.equals("支付成功")) {
			Toast.makeText(activity, payResult, Toast.LENGTH_SHORT).show();
		}
		return "支付成功".equals(payResult);
	}
}
