/*
 * Removes a driver from the current passenger's saved drivers on a worker thread. run builds a GET
 * URL from the api_http_url resource with the passenger id and the driver id, and executes it with
 * a fresh HttpClient. The JSON Result field becomes a message code: 41103 for US0015, 41104 for
 * US0016, and 10000 otherwise. The message goes to the handler of whichever of three activities
 * fromActivity names; any other string drops it.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityCollectList;
import com.evdevik.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.evdevik.android.taxi.passenger.activity.StatusFinishOrder;
import com.evdevik.android.taxi.passenger.entity.Passenger;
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
 * 解除绑定收藏线程类
 *
 */
public class AbolirDriverStoreTask implements Runnable, Constant
{

    Context             mContext;
    MyApp               myApp;
    Activity activity;
    private    String driverId;

    private String                 fromActivity;

    /**
     * The context must be an Activity whose application is MyApp, since it is cast both ways here.
     * It must also be the class named by fromActivity, because run casts it to reach its handler.
     */
    public AbolirDriverStoreTask(Context context,String driverId,String fromActivity)
    {
        mContext = context;
        myApp = (MyApp) ((Activity) mContext).getApplication();
        activity = (Activity) context;

        this.driverId=driverId;
        this.fromActivity = fromActivity;

        Log.d("TAXI_PASSENGER", "Thread AbolirDriverStoreTask started...");
    }

    public void run()
    {
        // The interrupt check runs once, before the request; an interrupt during the request does
        // not stop it.
        if (!Thread.currentThread().isInterrupted())
        {
            Passenger curPassenger = myApp.getCurPassenger();
            // 1 创建HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();

            // 2 使用GET方法
            String url = mContext.getResources()
                    .getString(R.string.api_http_url);
            url=url+"/?module=User&action=AbolirDriverStore&userID="+curPassenger.getId()+ "&driversID="+driverId;
            System.out.println("url:"+url);
            Message msg = new Message();
            msg.what = 10000;
            try
            {
                HttpGet request = new HttpGet(url);
                String response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + response);
                response = response.trim();

                // 10000 stays in place when the body contains "error" anywhere, lacks Result, has
                // another Result value, is not JSON, or the request throws.
                msg.what = 10000;

                if ((response.indexOf("error") > -1))
                {
                    msg.what = 10000;
                }
                else
                {//{ "Result": "US0015" }

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response);
                        if (jsonObj.has("Result")) {
                            String result = jsonObj.getString("Result");

                            if (result.equals("US0015")) {
                                //成功
                                msg.what = 41103;

                            } else if (result.equals("US0016")) {
                                //还没有收藏这个司机
                                msg.what = 41104;

                            }
                        }
                    }catch (JSONException e) {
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
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }

            // The message is sent after the finally block, so any outcome, failures included,
            // reaches the matching activity as one message.
            if (fromActivity.equals("MyOrderHistoryListActivity")) {
                ((MyOrderHistoryListActivity) activity).getHandler().sendMessage(msg);
            } else if (fromActivity.equals("ActivityCollectList")) {
                ((ActivityCollectList) activity).getHandler().sendMessage(msg);
            }else if (fromActivity.equals("StatusFinishOrder")) {
                ((StatusFinishOrder) activity).getHandler().sendMessage(msg);
            }
        }
    }
}
