package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). There is no Alipay cashier
 * here, so every payment comes back unpaid: resultStatus 6001, the code of a payment the payer
 * left. Only tests may make it answer paid (resultStatus 9000), through paidForTests. Only the
 * members the app calls.
 */
public class PayTask {

	/** Only tests set this: while true, pay() answers that the order was paid. */
	public static volatile boolean paidForTests;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order orderInfo; blocks like the SDK's, so call it off the main thread.
	 * Answers "resultStatus={..};memo={..};result={..}", as com.alipay.android.msp.Result reads it.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTests) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消支付};result={}";
	}
}
