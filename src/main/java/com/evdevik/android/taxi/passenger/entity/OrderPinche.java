/*
 * Parses one shared-ride offer from JSON into read-only fields, building a nested Driver from the
 * "driver" object. Each key is read only if present, so absent ints and doubles stay 0 and the
 * driver stays null. The keys are read in order inside one try, so a bad value is printed and
 * every key after it stays unset.
 */
package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 拼车订单
 * A shared ride a driver offers: peopleCount seats, joinCount of them taken, price per seat and
 * charteredPrice for all seats (包车).
 */
public class OrderPinche {
	private int id;
	private Driver driver;
	private String carTypeName;
	private String startTime;
	private String startAddr;
	private String endAddr;
	private int peopleCount;
	private int joinCount;
	private double price;
	private double charteredPrice;

	public OrderPinche(JSONObject obj) {
		// Sent in "data" by orderPinCheList.faces and as "order" by orderPinCheDetail.faces; "driver" has Driver's keys.
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			// The nested object goes to Driver's own JSON constructor; a "driver" value that is
			// not an object throws here and ends parsing.
			if (obj.has("driver"))
				this.driver = new Driver(obj.getJSONObject("driver"));
			if (obj.has("carTypeName"))
				this.carTypeName = obj.getString("carTypeName");
			if (obj.has("startTime"))
				this.startTime = obj.getString("startTime");
			if (obj.has("startAddr"))
				this.startAddr = obj.getString("startAddr");
			if (obj.has("endAddr"))
				this.endAddr = obj.getString("endAddr");
			// joinCount is read independently of peopleCount; nothing here checks that it stays
			// within peopleCount.
			if (obj.has("peopleCount"))
				this.peopleCount = obj.getInt("peopleCount");
			if (obj.has("joinCount"))
				this.joinCount = obj.getInt("joinCount");
			if (obj.has("price"))
				this.price = obj.getDouble("price");
			if (obj.has("charteredPrice"))
				this.charteredPrice = obj.getDouble("charteredPrice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public Driver getDriver() {
		return driver;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public double getPrice() {
		return price;
	}

	public double getCharteredPrice() {
		return charteredPrice;
	}
}
