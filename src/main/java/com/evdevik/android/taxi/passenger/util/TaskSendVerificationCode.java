/*
 * Runnable that asks the server to send a verification code to a phone number and reports the
 * outcome to the registering screen's handler: what is 611 when the call returns true, 622 when it
 * returns false and 603 when it throws.
 */
package com.evdevik.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.activity.ActivityRegister;

/**
 * 发送验证码
 *
 */
public class TaskSendVerificationCode implements Runnable, Constant {
	
	Context mContext;
	private String phoneNum;
	MyApp myApp;
	
	/**
	 * 构造方法
	 * @param context
	 * @param phoneNum
	 */
	public TaskSendVerificationCode(Context context,String phoneNum) {
		this.mContext = context;
		this.phoneNum = phoneNum;
		// The context must be an ActivityRegister or this cast throws at construction; run later
		// sends its message to that same activity's handler.
		this.myApp = (MyApp) ((ActivityRegister) mContext).getApplication();
		Log.d("TAXI_PASSENGER", "Thread TaskSendVerificationCode started...");
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
			Message msg = new Message();
			try {
				// 调用接口
				JTJClient jtjClient = new JTJClient();
				boolean result = jtjClient.getVerificationCode(phoneNum);
						
				// 获取验证码成功
				if(result){
					msg.what = 611;
				} else{
					msg.what = 622;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 603;
			} finally {
				((ActivityRegister) mContext).getHandler().sendMessage(msg);
			}
		}
	}
}
