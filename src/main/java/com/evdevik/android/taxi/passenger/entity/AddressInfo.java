package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 地址实体类
 * A place: the current position, a picked start or end point, or a saved address from the local
 * "address" table (id is that row's _id, null for a place not saved there). Coordinates are kept
 * as text, as the table stores them.
 */
public class AddressInfo implements Serializable {
	// 本地地址表的id
	private String id;
	// 地址名称
	private String name;
	// 纬度
	private String lati;
	// 经度
	private String longi;
	// 地址类型: home, company, other
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLati() {
		return lati;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
