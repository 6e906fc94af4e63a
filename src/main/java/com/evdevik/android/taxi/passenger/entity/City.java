package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 城市
 * A served city with the dispatch server (ip, port) that MyApp connects to for it, and its
 * province. SelectCity fills only the name.
 */
public class City implements Serializable {
	private Integer id;
	private String name;
	// 该城市调度服务器的地址和端口
	private String ip;
	private String port;
	private Province province;

	public City() {
	}

	public City(Integer id, String name, String ip, String port, Province province) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.province = province;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public Province getProvince() {
		return province;
	}
}
