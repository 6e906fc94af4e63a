/*
 * Cancels an order on a worker thread through a POST to cancel_order.faces under api_http_url.
 * StreamUtil sends the current passenger's phone number and password, the order id and the reason
 * as parameters. The trimmed reply becomes a message code: "ok" gives 1075 and clears the app's
 * current taxi order, "login_error" gives 20010, and anything else, including a null reply, leaves
 * 4003. The message goes to NoGetOnReasonActivity when fromActivity is 1, and to
 * OrderWaitingActivity otherwise.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.NoGetOnReasonActivity;
import com.evdevik.android.taxi.passenger.activity.OrderWaitingActivity;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 取消订单线程类
 * 
 */
public class CancelOrderTask implements Runnable, Constant
{

    Context             mContext;
    MyApp               myApp;
    Activity activity;
    String              reason;
    int fromActivity;
    String orderId;

    /**
     * The context must be the activity that fromActivity selects, since run casts it to that class
     * to reach its handler.
     */
    public CancelOrderTask(Context context, String reason,String orderId, int fromActivity)
    {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;

        this.reason = reason;
        this.fromActivity = fromActivity;
        this.orderId=orderId;


        Log.d("TAXI_PASSENGER", "Thread CancelOrderTask started...");
    }

    public void run()
    {
        if (!Thread.currentThread().isInterrupted())
        {
            // 1 创建HttpClient对象
            new DefaultHttpClient();

            // 2 使用POST方法
            String url = mContext.getResources()
                    .getString(R.string.api_http_url);
            url = url + "/taxi_passenger/cancel_order.faces";

            Message msg = new Message();
            // 4003 is the default, so the forbidden and error branches below give the same code as
            // an unrecognised or null reply.
            msg.what = 4003;

            Map<String, String> params = new HashMap<String, String>();
            Passenger curPassenger = myApp.getCurPassenger();
            params.put("phoneNum", curPassenger.getPhoneNum());
            params.put("password", curPassenger.getPassword());
            params.put("orderId", orderId);

            params.put("reason", reason);

            Log.d("TAXI_PASSENGER", "url:" + url);
            String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
            Log.d("TAXI_PASSENGER", "response text:" + response);
            // 根据response响应内容转换成msg.what输出值
            if (response != null)
            {
                response = response.trim();
                if (response.equals("forbidden"))
                {
                    msg.what = 4003;
                }
                else if (response.equals("login_error"))
                {
                    msg.what = 20010;
                }
                else if (response.equals("error"))
                {
                    msg.what = 4003;
                }
                else if (response.equals("ok"))
                {
                    msg.what = 1075;

                    //取消订单成功，将乘客当前订单置null
                    myApp.setCurTaxiOrder(null);

                }
            }
            if (fromActivity == 1)
            {
                // 发消息
                ((NoGetOnReasonActivity) activity).getHandler()
                        .sendMessage(msg);
            } else {
                ((OrderWaitingActivity) activity).getHandler()
                        .sendMessage(msg);
            }
        }
    }
}
