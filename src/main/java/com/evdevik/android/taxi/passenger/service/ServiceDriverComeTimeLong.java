/*
 * Broadcasts the elapsed waiting time once per second. Each start command cancels any existing
 * timer and schedules a fresh task that runs at once and then every 1000 ms. The task sends the
 * driver_come_time_long action with the current counter and then increments it. onDestroy cancels
 * both the task and the timer.
 */
package com.evdevik.android.taxi.passenger.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广播已等待时间的服务类
 * 
 */
public class ServiceDriverComeTimeLong extends Service implements Constant
{

    MyApp myApp;

    private Timer driverComeTimeLongTimer;

    private TimerTask driverComeTimeLongTimerTask;

    /**
     * Counts the seconds waited. It is not reset when a new start command replaces the timer, so
     * after 30 ticks (0 through 29) a restart sends 30 next.
     */
    private int intDriverComeTimeLong;

    @Override
    public void onCreate()
    {
        myApp = (MyApp) getApplication();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        Log.d("TAXI_PASSENGER", "------------ServiceDriverComeTimeLong onStartCommand()");

        if (driverComeTimeLongTimer != null)
        {
            driverComeTimeLongTimer.cancel();
        }

        // 定时广播已等待时间
        driverComeTimeLongTimerTask = new TimerTask()
        {
            public void run()
            {
                Intent intent = new Intent(
                        "com.suoxun.android.taxi.passenger.action.driver_come_time_long");
                intent.putExtra("driver_come_time_long", intDriverComeTimeLong);

                // 发出广播
                myApp.sendBroadcast(intent);

                // The counter is incremented after the send, so the first broadcast carries 0.
                intDriverComeTimeLong++;
            }
        };
        driverComeTimeLongTimer = new Timer();
        driverComeTimeLongTimer.schedule(driverComeTimeLongTimerTask, 0, 1000);

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (driverComeTimeLongTimerTask != null)
        {
            driverComeTimeLongTimerTask.cancel();
            driverComeTimeLongTimerTask = null;
        }
        if (driverComeTimeLongTimer != null)
        {
            driverComeTimeLongTimer.cancel();
            driverComeTimeLongTimer = null;
        }
    }
}
