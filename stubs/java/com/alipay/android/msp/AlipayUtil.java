package com.alipay.android.msp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the Alipay sample's order helper (com.alipay.android.msp.AlipayUtil): builds the
 * order string of the mobile secure-pay protocol that Rsa.sign signs and PayTask.pay takes. Only
 * the members the app calls.
 */
public class AlipayUtil {

	public static String getNewOrderInfo(Project project, String notifyUrl, String outTradeNo) {
		try {
			return "out_trade_no=\"" + outTradeNo + "\""
					+ "&subject=\"" + project.subject + "\""
					+ "&body=\"" + project.body + "\""
					+ "&total_fee=\"" + project.price + "\""
					+ "&notify_url=\"" + URLEncoder.encode(notifyUrl, "UTF-8") + "\""
					+ "&service=\"mobile.securitypay.pay\""
					+ "&_input_charset=\"UTF-8\""
					+ "&payment_type=\"1\"";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
