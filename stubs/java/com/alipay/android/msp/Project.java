package com.alipay.android.msp;

/**
 * Stand-in for the Alipay sample's goods record (com.alipay.android.msp.Project): what an order
 * sells, read by AlipayUtil.getNewOrderInfo. Only the members the app calls.
 */
public class Project {

	final String subject;
	final String body;
	final String price;

	public Project(String subject, String body, String price) {
		this.subject = subject;
		this.body = body;
		this.price = price;
	}
}
