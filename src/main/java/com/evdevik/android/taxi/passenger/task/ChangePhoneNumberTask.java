/*
 * Submits a phone number, password, verification code and an optional invitation code to
 * registe_android.faces on a worker thread. It reports the result to the VerficationCode
 * activity's handler. The parameters are URL-encoded into the request that Utils.formPost builds,
 * and a fresh HttpClient executes it. A trimmed reply of "code_error" gives 710, and a JSON object
 * becomes a Passenger, is cached as the app's current passenger, and gives 20002. "error", a
 * non-JSON reply and transport failures leave 10000.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.VerficationCode;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交注册信息线程类
 * 
 */
public class ChangePhoneNumberTask implements Runnable, Constant
{

    Context             mContext;
    MyApp               myApp;
    VerficationCode activity;
    private    String phoneNum;
    private    String pwd;
    private    String verificationCode;
    private    String invitationCode;

    public ChangePhoneNumberTask(Context context, String phoneNum, String pwd,String verificationCode, String invitationCode)
    {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        // The context must be a VerficationCode activity, which supplies the handler that receives
        // the result.
        activity = (VerficationCode) context;

        this.phoneNum = phoneNum;
        this.pwd = pwd;
        this.verificationCode=verificationCode;
        this.invitationCode = invitationCode;

        Log.d("TAXI_PASSENGER", "Thread ChangePhoneNumberTask started...");
    }

    public void run()
    {
        if (!Thread.currentThread().isInterrupted())
        {
            // 1 创建HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();

            // 2 使用POST方法，参数在表单正文里
            String url = mContext.getResources()
                    .getString(R.string.api_http_url);
            // Uri.encode escapes characters such as &, = and spaces, so a password that contains
            // them cannot split the query into extra parameters.
            url = url + "/taxi_passenger/registe_android.faces?phone_num="
                    + Uri.encode(phoneNum) + "&password=" + Uri.encode(pwd);
            url=url+"&verificationCode="+Uri.encode(verificationCode);
            // A null invitation code leaves the parameter out entirely; an empty string still
            // sends invitationCode with no value.
            if (invitationCode != null) {
                url += "&invitationCode=" + Uri.encode(invitationCode);
            }
            Message msg = new Message();
            msg.what = 10000;
            try
            {
                HttpPost request = Utils.formPost(url);
                String response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();
                if (response.equals("error"))
                {
                    msg.what = 10000;
                }
                else if (response.equals("code_error"))
                {
                    msg.what = 710;
                }
                else{
                    try
                    {
                        JSONObject obj = new JSONObject(response);
                        Passenger curPassenger = new Passenger(obj);

                        // 缓存登录过的当前乘客
                        myApp.SetCurPassenger(curPassenger);

                        // This is set only after the passenger is built and cached, so a reply
                        // that is not a JSON object keeps 10000.
                        msg.what = 20002;
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                // Connections are released in finally whether execute returned or threw, and the
                // message is sent afterwards, so every run reports once.
                httpclient.getConnectionManager().shutdown();
            }

            activity.getHandler().sendMessage(msg);
        }
    }
}
