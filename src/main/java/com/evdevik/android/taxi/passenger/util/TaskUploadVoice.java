/*
 * Runnable that reads a recorded voice file, Base64-encodes it and posts it with the current
 * passenger's phone number and password to the uploadVoice endpoint, then reports to a screen's
 * handler. The constructor used decides the receiver: without fromActivity the message goes to
 * ActivityFormClient's handler and carries the index, and with it the message goes to
 * OrderVoiceActivity's handler. The message's what is 4007 when the reply starts with "ok" and
 * otherwise stays 4008.
 */
package com.evdevik.android.taxi.passenger.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderVoiceActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.im.ActivityFormClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传语音
 *
 */
public class TaskUploadVoice implements Runnable, Constant {
	private static final String LOGTAG = LogUtil.makeLogTag(TaskUploadVoice.class);
	
	Context mContext;
	Activity activity;
	String path;
	String fromActivity;
	int index;
	
	MyApp myApp;
	
	
	/**
	 * 构造方法
	 * @param context
	 * @param path
	 * @param index
	 */
	public TaskUploadVoice(Context context,String path,int index) {
		this.mContext = context;
		// The context must be an Activity of the type that run later casts to: ActivityFormClient
		// for this constructor, OrderVoiceActivity for the other.
		this.activity = (Activity) mContext;
		this.myApp = (MyApp) activity.getApplication();
		this.path = path;
		this.index = index;
		
		Log.d(LOGTAG, "Thread TaskUploadVoice started...");
	}
	
	/**
	 * 构造方法
	 * @param context
	 * @param path
	 * @param fromActivity
	 */
	public TaskUploadVoice(Context context,String path,String fromActivity) {
		this.mContext = context;
		this.activity = (Activity) mContext;
		this.myApp = (MyApp) activity.getApplication();
		this.path = path;
		this.fromActivity = fromActivity;
		
		Log.d(LOGTAG, "Thread TaskUploadVoice started...");
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			Message message = new Message();
			// 默认为上传失败
			message.what = 4008;
			try {
				FileInputStream in;
				in = new FileInputStream(new File(path));
				byte[] datas = StreamUtil.read(in);
				byte[] encod = Base64.encode(datas, Base64.DEFAULT);
				Passenger curPassenger = myApp.getCurPassenger();
				String url = mContext.getResources().getString(R.string.api_http_url) + "/taxi_passenger/uploadVoice.faces";
				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", curPassenger.getPhoneNum());
				params.put("password",curPassenger.getPassword());
				params.put("voice_value", new String(encod));
				String rs = StreamUtil.sendHttpClientPOSTRequestString(url,params, "utf-8");
				Log.i(LOGTAG, "服务器返回结果----rs:" + rs);
				Bundle data = new Bundle();
				data.putString("path", path);
				
				// A reply such as "ok@abc" splits into exactly two parts and gives the message
				// "abc.amr"; a reply with no @, or with more than one, adds no message key.
				if (rs.split("@").length == 2) {
					data.putString("message", rs.split("@")[1] + ".amr");
				}
				if(fromActivity == null){
					data.putInt("index", index);
				}
				message.setData(data);
				if (rs.startsWith("ok")) {
					// 上传成功
					message.what = 4007;
					Log.i(LOGTAG, "--------- 上传成功 ------" + rs.split("@")[1] + "-----------");
				} else {
					Log.i(LOGTAG, "--------- 上传失败 --------");
				}
			} catch (Exception e) {
				e.printStackTrace();				
				// getData creates an empty Bundle when none was set, so the receiver still gets
				// the file path on the failure path.
				message.getData().putString("path", path);
			} finally{
				if(fromActivity == null ){
					((ActivityFormClient) activity).handler.sendMessage(message);
				}else{
					((OrderVoiceActivity) activity).getHandler().sendMessage(message);
				}
			}
		}
	}
}
