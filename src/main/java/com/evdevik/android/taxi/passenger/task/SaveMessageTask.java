/*
 * Posts a text message with its sender and receiver phone numbers to the server's saveMessage
 * endpoint through StreamUtil. Nothing is reported to a screen, and the reply is only logged.
 */
package com.evdevik.android.taxi.passenger.task;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

public class SaveMessageTask implements Runnable,Constant{
	
	Context mContext;
	String sendTel;
	String receiveTel;
	String content;

	/**
	 * Unlike the other tasks, the Context need not be an Activity, because it is only used to read
	 * the base URL.
	 */
	public SaveMessageTask(Context mContext,String sendTel,String receiveTel,String content) {
		this.mContext = mContext;
		this.sendTel = sendTel;
		this.receiveTel = receiveTel;
		this.content = content;
		Log.d("TAXI_PASSENGER","Thread SaveMessageTask started...");
	}


	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			
			String url = mContext.getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/saveMessage.faces";
			
			Message msg = new Message();
			msg.what = 4003;
			
			Map<String,String> params = new HashMap<String,String>();
			
			// The three fields are passed to StreamUtil as given, together with the utf-8 charset
			// name.
			params.put("sendTel", sendTel);
			params.put("receiveTel", receiveTel);
			params.put("content", content);

			Log.d("TAXI_PASSENGER", "url:"+url);
			String responseBody=StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
			Log.d("TAXI_PASSENGER","response text:"+responseBody);
			
			
		}
	}

}
