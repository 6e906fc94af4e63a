/*
 * Handles a reminder alarm broadcast: it triggers the app's vibration and sound alert, shows the
 * intent's alarm text in a dialog, then cancels the reminder tied to the given reservation id.
 */
package com.evdevik.android.taxi.passenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

/**
 * 广播接收用户设置的提醒事件处理类
 */
public class ReceiverAlarm extends BroadcastReceiver implements Constant
{
    MyApp myApp;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 得到应用程序Application对象
        myApp = (MyApp) context.getApplicationContext();

        //震动，提示音
        myApp.NotificationAlert();
        
        String alarmContent = intent.getStringExtra("alarm_content");
        int alarmReservationId = intent.getIntExtra("alarm_reservation_id", 0);

        myApp.displayAlertDialog(alarmContent);
        
        // Zero is the default getIntExtra returns when the extra is absent, so an alarm without a
        // reservation id skips cancelAlert.
        if (alarmReservationId != 0)
            myApp.cancelAlert(alarmReservationId);
    }
}
