/*
 * Asks the server for a chat partner's profile by phone number and user type, and passes the
 * answer to MyApp.compareLocalUserInfo. run blocks on the HTTP request on its calling thread. An
 * answer that is not a JSON object, such as "error" or no answer at all, ends it with no change.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地联系人中没有的聊天对方：向服务器查询其资料并存入contact_user表
 */
public class TaskGetChattingUserInfo implements Runnable, Constant {
	private static final String LOGTAG = LogUtil.makeLogTag(TaskGetChattingUserInfo.class);

	private final Context mContext;
	private final MyApp myApp;
	private final String phone;
	private final String type;

	/**
	 * @param phone 对方手机号
	 * @param type 对方用户类型："1"乘客，"2"司机
	 */
	public TaskGetChattingUserInfo(Context context, String phone, String type) {
		this.mContext = context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.phone = phone;
		this.type = type;
	}

	/**
	 * POST api_http_url/taxi_passenger/getChattingUserInfo.faces (phoneNum, userType); the answer is a
	 * JSON object named after the contact_user columns (user_id, nickname, user_gender,
	 * user_image_type), or "error".
	 */
	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		String url = mContext.getString(R.string.api_http_url) + "/taxi_passenger/getChattingUserInfo.faces";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", phone);
		params.put("userType", type);
		String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
		Log.d(LOGTAG, "response text:" + response);
		// A null result, or any answer not starting with "{", ends the task here with nothing
		// stored.
		if (response == null || !response.trim().startsWith("{")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(response.trim());
			// user_id is required: getString throws a JSONException when it is absent, and that is
			// logged below. The other fields come back as "" when absent.
			myApp.compareLocalUserInfo(json.getString(TABLE_USER_COL.USER_ID), type,
					json.optString(TABLE_USER_COL.NICKNAME), json.optString(TABLE_USER_COL.USER_GENDER), phone,
					json.optString(TABLE_USER_COL.USER_IMAGE_TYPE));
		} catch (JSONException e) {
			Log.w(LOGTAG, "bad user info: " + e);
		}
	}
}
