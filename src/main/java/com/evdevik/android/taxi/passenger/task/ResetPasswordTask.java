/*
 * Sets a new password for a phone number through the HTTPS endpoint and reports to
 * ForgetPasswordNextActivity. The company id is read from resources when the task is built. run
 * builds a query with module User and action ResetPassword, sends it with HttpsUtil, and turns the
 * JSON Result code into a message code.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordNextActivity;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordTask implements Runnable,Constant{
	
	Context mContext;
	MyApp myApp;
	private String phoneNum;
	private String pwd;
	ForgetPasswordNextActivity activity;
	private String companyid;

	public ResetPasswordTask(Context mContext, String phoneNum, String pwd) {
		this.mContext = mContext;
		this.myApp = (MyApp)((Activity)mContext).getApplication();
		this.activity = (ForgetPasswordNextActivity) mContext;
		this.phoneNum = phoneNum;
		this.pwd = pwd;
		// Read once here from the activity's resources and appended, unencoded, to the query in
		// run.
		this.companyid = activity.getResources().getString(R.string.companyid);
		Log.d("TAXI_PASSENGER","Thread ResetPasswordTask started...");
	}


	@Override
	public void run() {
		
		if (!Thread.currentThread().isInterrupted()) {
			String  https = mContext.getResources().getString(R.string.api_https_url);
			String query = "__from=android";
			query += "&module=User";
			query += "&action=ResetPassword";
			query += "&PhoneNo="+Uri.encode(phoneNum);
			query += "&newpwd="+Uri.encode(pwd);
			query += "&companyid="+companyid;
			
			String responseBody = HttpsUtil.sendHttpsReturnString(https, query);
			
			Message msg = new Message();
			msg.what = 10000;
			// A reply containing error anywhere is treated as failure before any JSON parsing. A
			// reply containing neither error nor Result keeps 10000.
			if(responseBody.indexOf("error")>-1){
				//网络错误
				msg.what = 10000;
			}else if(responseBody.indexOf("Result") > -1){
				try {
					
					JSONObject jsonObject = new JSONObject(responseBody);
					String Result = jsonObject.getString("Result");
					if(!CommMethod.isEmpty(Result)){
						// US0010 is mapped directly to 30010. Other codes containing US0 are
						// converted by USresultEnum.getCodeIntByCode, and an empty Result or one
						// without US0 leaves 10000.
						if(Result.equals("US0010")){
							msg.what = 30010;
						}else if(Result.indexOf("US0")>-1){
							int resultInt = USresultEnum.getCodeIntByCode(Result);
							msg.what = resultInt;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			activity.getHandler().sendMessage(msg);
			
		}
	}

}
