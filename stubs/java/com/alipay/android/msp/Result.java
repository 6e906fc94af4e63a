package com.alipay.android.msp;

/**
 * Stand-in for the Alipay sample's result reader (com.alipay.android.msp.Result): reads the string
 * that PayTask.pay answers, "resultStatus={code};memo={text};result={order}". Only the members the
 * app calls.
 */
public class Result {

	private final String raw;
	private String resultStatus;
	private String memo;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		resultStatus = field("resultStatus");
		memo = field("memo");
	}

	/**
	 * After parseResult: "支付成功" for code 9000; for any other code the memo, or the code when the
	 * memo is empty; null before parseResult or when the answer holds no code.
	 */
	public String getResultStatus() {
		if (resultStatus == null) {
			return null;
		}
		if (resultStatus.equals("9000")) {
			return "支付成功";
		}
		return memo == null || memo.length() == 0 ? resultStatus : memo;
	}

	private String field(String name) {
		if (raw == null) {
			return null;
		}
		int start = raw.indexOf(name + "={");
		if (start < 0) {
			return null;
		}
		start += name.length() + 2;
		int end = raw.indexOf('}', start);
		return end < 0 ? null : raw.substring(start, end);
	}
}
