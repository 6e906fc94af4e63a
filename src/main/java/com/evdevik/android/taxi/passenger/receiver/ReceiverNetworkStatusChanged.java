/*
 * Keeps a count, in the application object, of consecutive "network not available" broadcasts. An
 * available network resets the count to 0, and each unavailable event adds 1. A hint dialog is
 * shown only when the count has just become 1 and this app's package owns the top activity of the
 * newest task, so a run of repeated offline broadcasts shows a single dialog.
 */
package com.evdevik.android.taxi.passenger.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 广播接收网络状态改变事件处理类
 * 
 */
public class ReceiverNetworkStatusChanged extends BroadcastReceiver implements Constant
{
    MyApp myApp;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        myApp = (MyApp) context.getApplicationContext();

        if (myApp.isNetworkAvailable())
        {
            myApp.setReceivedNetworkNotAvailableCount(0);
        }
        else
        {
            myApp.setReceivedNetworkNotAvailableCount(myApp
                    .getReceivedNetworkNotAvailableCount() + 1);

            // 弹出网络不可用对话框提示

            ActivityManager am = (ActivityManager) myApp
                    .getSystemService(android.content.Context.ACTIVITY_SERVICE);

            // Only one running task is requested, and its top activity's package decides whether
            // the app is in front.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (cn.getPackageName().equals(myApp.getPackageName()))
            {
                // taxi for passenger在前台
                // 依次只弹出一次
                if (myApp.getReceivedNetworkNotAvailableCount() == 1)
                    myApp.displayAlertDialog(myApp
                            .getResources()
                            .getString(R.string.network_not_available_hint));
            }
        }
    }
}
