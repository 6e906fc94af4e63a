/*
 * Holds one car-use record as plain text fields filled by setters and read by getters; nothing is
 * parsed or checked, so times, distance and status are stored exactly as the caller formats them.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 用车记录
 * One row of ActivityCarrecord's list: driver, plate, times, places and the order's status text.
 */
public class Carrecord implements Serializable {
	// 司机姓
	private String name;
	// 车牌号
	private String platenumber;
	// 上车时间
	private String date1;
	// 司机电话
	private String phone;
	// 上车地点
	private String address;
	// 目的地
	private String endpoint;
	// 下车时间
	private String date2;
	// 订单状态
	private String order;
	// 公里数
	private String km;

	/**
	 * Every getter returns null until the matching setter has been called.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlatenumber() {
		return platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getOrder() {
		return order;
	}

	/**
	 * Any string is accepted; the status is kept as text to show, not as a code.
	 */
	public void setOrder(String order) {
		this.order = order;
	}

	public String getKm() {
		return km;
	}

	/**
	 * No unit or number format is enforced on km.
	 */
	public void setKm(String km) {
		this.km = km;
	}
}
