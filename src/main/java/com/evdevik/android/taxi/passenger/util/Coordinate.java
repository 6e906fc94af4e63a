/*
 * Holds one longitude/latitude pair exactly as the server's strings. There is no parsing or
 * validation here, so callers convert when they need numbers.
 */
package com.evdevik.android.taxi.passenger.util;

/**
 * 轨迹上的一个点（经度、纬度，服务器原样字符串）
 */
public class Coordinate {

	private String longi;
	private String lati;

	public Coordinate(String longi, String lati) {
		this.longi = longi;
		this.lati = lati;
	}

	public String getLongi() {
		return longi;
	}

	public String getLati() {
		return lati;
	}
}
