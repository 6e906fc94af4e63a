/*
 * Registers or logs in a passenger by phone number over HTTPS on a worker thread. The query
 * carries the key, phone number, numeric type and the companyid string resource, and
 * HttpsUtil.sendHttpsReturnString sends it to the api_https_url endpoint. The reply's Result
 * decides the message for ActivityLogin's handler. A value containing "SM0" is mapped by
 * SMresultEnum; a value of the form id,phone creates and caches the current passenger and gives
 * 20002. "error" or invalid JSON give 10000.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityLogin;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送注册验证码线程类
 * 
 */
public class AuthenticatePhoneRegisterTask implements Runnable, Constant
{

    Context             mContext;
    MyApp               myApp;
    ActivityLogin activity;
    private    String phoneNum;
    private    String key;
    private    int type;

    private String  companyid;

    public AuthenticatePhoneRegisterTask(Context context, String phoneNum, String key, int type)
    {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        // The context must be an ActivityLogin, since results are reported through its handler.
        activity = (ActivityLogin) context;

        this.phoneNum = phoneNum;
        this.key = key;
        this.type=type;
        this.companyid=activity.getResources().getString(R.string.companyid);

        Log.d("TAXI_PASSENGER", "Thread AuthenticatePhoneRegisterTask started...");
    }

    public void run()
    {
        if (!Thread.currentThread().isInterrupted())
        {
            String https = mContext.getResources()
                    .getString(R.string.api_https_url);
            String query = "__from=android&module=User&action=AuthenticatePhoneRegister&key=" + key + "&PhoneNo="+ phoneNum +"&type="+type +"&companyid="+companyid ;
            System.out.println("query:"+query);
            String response = HttpsUtil.sendHttpsReturnString(https, query);

            // A new Message has what 0, so a reply with no Result, an empty Result, or one that
            // matches neither pattern reaches the handler as 0.
            Message msg = new Message();

            if (response.equals("error"))
            {
                msg.what = 10000;
            }else {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("Result")) {
                        String result = jsonObj.getString("Result");
                        if (!CommMethod.isEmpty(result)) {
                            // SM codes are tested first, so a Result such as "SM0001,x" is treated
                            // as a code and not split.
                            if (result.indexOf("SM0") > -1) {
                                int resultInt = SMresultEnum.getCodeIntByCode(result);
                                msg.what = resultInt;
                            }else  if (result.indexOf(",") > -1) {
                                // 返回格式: 乘客id,手机号
                                String array[] = result.split(",");
                                // For example, "123,555" gives passenger id "123" and phone "555".
                                // A value like "123," splits into one element, because trailing
                                // empty strings are dropped, and is skipped.
                                if (array != null && array.length > 1) {

                                    Passenger passenger = new Passenger();
                                    passenger.setId(array[0] + "");
                                    passenger.setPhoneNum(array[1] + "");

                                    // 缓存登录过的当前乘客
                                    myApp.SetCurPassenger(passenger);

                                    msg.what = 20002;
                                }


                            }
                           }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 10000;
                }
            }
            System.out.println("====:"+response);
            activity.getHandler().sendMessage(msg);

        }
    }
}
