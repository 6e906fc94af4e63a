/*
 * Retries the IM login on a background thread until the XMPP connection has a user or the thread
 * is interrupted, waiting longer as attempts add up. An interrupt during the wait reports failure
 * to the connection listener on the service's handler.
 */
package com.evdevik.android.taxi.passenger.im;

import android.util.Log;

import com.evdevik.android.taxi.passenger.util.LogUtil;

public class ReLoginImThread extends Thread {
    private static final String LOGTAG = LogUtil.makeLogTag(ReLoginImThread.class);
    private final ServiceIm serviceIm;
    private int waiting;

    ReLoginImThread(final ServiceIm serviceIm) {
        this.serviceIm = serviceIm;
        this.waiting = 0;
    }

    @Override
    public void run() {
        try {
            // getUser stays null until login succeeds, so each pass sleeps, calls
            // loginInstantMessenger and counts the attempt. An interrupt seen here rather than
            // during sleep ends the loop without the failure callback.
            while (!this.isInterrupted() && XmppTool.getConnection().getUser() == null) {
                Log.d(LOGTAG, "Trying to login im in " + waiting() + " seconds");
                Thread.sleep(waiting() * 1000L);
                serviceIm.loginInstantMessenger();
                this.waiting++;
            }
        } catch (final InterruptedException e) {
            Log.i(LOGTAG, "ReLoginImThread InterruptedException()");
            // Posted so the listener runs on the handler's thread rather than this one.
            this.serviceIm.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ReLoginImThread.this.serviceIm.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    // Back-off in seconds, growing with the number of attempts so far
    private int waiting() {
        // Counts 0 to 7 wait 10 s, 8 to 13 wait 60 s, 14 to 20 wait 300 s, and 21 on wait 600 s.
        // For example, the ninth attempt (waiting 8) sleeps 60 s.
        return waiting > 20 ? 600 : waiting > 13 ? 300 : waiting <= 7 ? 10 : 60;
    }
}
