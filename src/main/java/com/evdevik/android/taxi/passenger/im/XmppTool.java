/*
 * Holds one XMPP connection shared by the whole process. getConnection builds and connects it
 * lazily and again whenever it has dropped, while closeConnection discards it so the next
 * getConnection starts fresh. Both are synchronized on the class, so openConnection runs for one
 * caller at a time.
 */
package com.evdevik.android.taxi.passenger.im;

import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.LogUtil;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 即时通讯连接（Smack）。服务器地址取系统属性"xmpp.host"（默认localhost）和"xmpp.port"（默认5222），
 * 服务名为R.string.openfire_name。
 */
public class XmppTool {
	private static final String LOGTAG = LogUtil.makeLogTag(XmppTool.class);

	private static XMPPConnection con;

	/**
	 * 返回当前连接；还没有连接或连接已断开时新建并连接。连接失败时返回未连接的对象（getUser()为null），
	 * 下次调用再试。
	 */
	public static synchronized XMPPConnection getConnection() {
		// A failed connect still stores the unconnected object, so this check retries on the next
		// call.
		if (con == null || !con.isConnected()) {
			openConnection();
		}
		return con;
	}

	/**
	 * 断开并丢弃当前连接
	 */
	public static synchronized void closeConnection() {
		if (con != null) {
			con.disconnect();
			// Clearing the field makes the next getConnection build a new connection instead of
			// reusing the closed one.
			con = null;
		}
	}

	private static void openConnection() {
		String host = System.getProperty("xmpp.host", "localhost");
		// Integer.getInteger falls back to 5222 when the property is absent or not a number.
		int port = Integer.getInteger("xmpp.port", 5222);
		String serviceName = MyApp.getAppContext().getString(R.string.openfire_name);
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, serviceName);
		// ServiceIm re-logs in by itself (PersistentIMConnectionListener, ReLoginImThread).
		config.setReconnectionAllowed(false);
		con = new XMPPConnection(config);
		try {
			con.connect();
			Log.i(LOGTAG, "connected to " + host + ":" + port + " (" + serviceName + ")");
		} catch (XMPPException e) {
			Log.w(LOGTAG, "cannot connect to " + host + ":" + port + ": " + e);
		}
	}
}
