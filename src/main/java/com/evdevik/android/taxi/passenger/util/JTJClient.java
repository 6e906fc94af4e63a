package com.evdevik.android.taxi.passenger.util;

/**
 * 调度中心socket的默认地址：城市列表中没有当前城市时MyApp.getSocket()连接这里。
 * Host and port come from the system properties "socket.host" and "socket.port".
 */
public class JTJClient {

	public static final String URL = System.getProperty("socket.host", "localhost");

	public static final int PORT = Integer.getInteger("socket.port", 6222);
}
