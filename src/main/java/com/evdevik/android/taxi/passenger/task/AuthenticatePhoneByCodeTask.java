/*
 * Requests a phone verification code for registration or password reset on a worker thread. run
 * sends a GET with the key, phone number and type to the api_http_url endpoint and maps the reply
 * to a message code. That code goes to ActivityRegister's handler when model is "regist", or to
 * ForgetPasswordActivity's when it is "forgetPassword". The body "error", invalid JSON, a missing
 * Result and transport failures all give 10000, SM0009 gives 10009, and
 * SMresultEnum.getCodeIntByCode maps the other results.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityRegister;
import com.evdevik.android.taxi.passenger.activity.ForgetPasswordActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送注册验证码线程类
 * 
 */
public class AuthenticatePhoneByCodeTask implements Runnable, Constant
{

    Context             mContext;
    MyApp               myApp;
    Activity activity;
    private    String phoneNum;
    private    String key;
    private  String model;
    private String type;

    /**
     * model selects the target activity, and type is passed through as the query's type parameter;
     * the context must be the Activity that matches model.
     */
    public AuthenticatePhoneByCodeTask(Context context, String phoneNum, String key,String model,String type)
    {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;

        this.phoneNum = phoneNum;
        this.key = key;
        this.model=model;
        this.type=type;

        Log.d("TAXI_PASSENGER", "Thread AuthenticatePhoneByCodeTask started...");
    }

    public void run()
    {
        if (!Thread.currentThread().isInterrupted())
        {
            // 1 创建HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();

            // 2 使用GET方法
            String url = mContext.getResources()
                    .getString(R.string.api_http_url);
            // The values are concatenated as given, so they are expected to hold no characters
            // such as & or spaces that would alter the query.
            url=url+"/?__from=android&module=Public&action=AuthenticatePhoneByCode&key="+key+"&PhoneNo="+phoneNum+"&type="+type;
            System.out.println("url:"+url);
            Message msg = new Message();
            try
            {
                HttpGet request = new HttpGet(url);
                String response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();

                // Only a body that is exactly "error" after trimming takes this branch; unlike the
                // unbinding task, a body that merely contains "error" is parsed as JSON.
                if (response.equals("error"))
                {
                    msg.what = 10000;
                }
                else
                {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        // getString throws JSONException when Result is absent, and the catch
                        // below turns that into 10000.
                        String result = jsonObj.getString("Result");

                        if(result.equals("SM0009")){
                            msg.what = 10009;
                        }else {
                            int resultInt = SMresultEnum.getCodeIntByCode(result);
                            msg.what = resultInt;
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 10000;
                    }
                }

            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                msg.what = 10000;
            } catch (IOException e)
            {
                e.printStackTrace();
                msg.what = 10000;
            } finally
            {
                httpclient.getConnectionManager().shutdown();
            }

            // When model matches neither value, the message is built but never sent.
            if (model.equals("regist")) {
                ((ActivityRegister) activity).getHandler().sendMessage(msg);
            }else if (model.equals("forgetPassword")){
                ((ForgetPasswordActivity) activity).getHandler().sendMessage(msg);
            }
        }
    }
}
