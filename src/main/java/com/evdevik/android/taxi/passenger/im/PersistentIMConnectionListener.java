/*
 * Reacts to Smack connection events for the IM service. When the connection closes, it tears down
 * a still-connected connection through XmppTool and asks ServiceIm to start its re-login thread.
 * The reconnection callbacks only log.
 */
package com.evdevik.android.taxi.passenger.im;

import android.util.Log;

import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.jivesoftware.smack.ConnectionListener;

public class PersistentIMConnectionListener implements ConnectionListener {
    private static final String LOGTAG = LogUtil.makeLogTag(PersistentIMConnectionListener.class);
    private final ServiceIm serviceIm;
    private MyApp myApp;

    public PersistentIMConnectionListener(ServiceIm serviceIm,MyApp myApp) {
        this.serviceIm = serviceIm;
        this.myApp=myApp;
    }

    @Override
    public void connectionClosed() {
        Log.d(LOGTAG, "connectionClosed()...");
        // A normal close while the app is not logged in is left alone, so no re-login thread
        // starts after logout.
        if (!myApp.isLogin()){
            return;
        }
        if (XmppTool.getConnection() != null && XmppTool.getConnection().isConnected()) {
            XmppTool.closeConnection();
            XmppTool.getConnection().disconnect();
        }
        serviceIm.startReconnectionThread();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.d(LOGTAG, "connectionClosedOnError()...");
        // Unlike connectionClosed, this has no login check, so an error close always starts the
        // re-login thread.
        if (XmppTool.getConnection() != null && XmppTool.getConnection().isConnected()) {
            XmppTool.closeConnection();
            XmppTool.getConnection().disconnect();
        }
        serviceIm.startReconnectionThread();
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d(LOGTAG, "reLoginingIn()...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.d(LOGTAG, "reLoginFailed()...");

    }

    @Override
    public void reconnectionSuccessful() {
        Log.d(LOGTAG, "reLoginSuccessful()...");
    }
}
