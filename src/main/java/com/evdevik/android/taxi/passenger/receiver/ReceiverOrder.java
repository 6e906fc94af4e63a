/*
 * Dispatches order broadcasts by action string. The confirm_get_on action opens the boarding
 * screen for the current order, and the cancel action sets the app status to 1 and shows the
 * driver-canceled hint dialog. Any other action is ignored.
 */
package com.evdevik.android.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderGetOnActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 广播接收司机确认应约事件处理类
 * 
 */
public class ReceiverOrder extends BroadcastReceiver implements Constant
{
    MyApp myApp;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 得到应用程序Application对象
        myApp = (MyApp) context.getApplicationContext();

        // 得到广播的action
        String action = intent.getAction();
        if (action.equals("com.suoxun.android.taxi.passenger.action.confirm_get_on")) {//司机已赶到目的地
        	dialog();
        } else if (action.equals("com.suoxun.android.taxi.passenger.action.cancel")) {//订单被取消
            myApp.setAppStatus(1);
            myApp.displayAlertDialog(myApp.getResources()
                    .getString(R.string.driver_canceled_order_hint));
        }
    }

    /**
     * Builds an explicit intent for OrderGetOnActivity that carries the application's current taxi
     * order under "taxiOrder", and starts it from the application context.
     */
    protected void dialog()
    {
        Intent intent = new Intent();
        intent.setClass(myApp.getBaseContext(), OrderGetOnActivity.class);
        intent.putExtra("taxiOrder", myApp.getCurTaxiOrder());

        // 在非Activity对象中启动Activity需要FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        myApp.startActivity(intent);

    }

}
