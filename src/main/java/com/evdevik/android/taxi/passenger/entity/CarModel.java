/*
 * A wedding-car model parsed from JSON; brandId links it to a Brand's id. Missing keys leave the
 * ints 0 and name null; a bad value is printed and the later keys are skipped.
 */
package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 车型（婚车），属于一个品牌
 */
public class CarModel {
	private int id;
	private int brandId;
	private String name;

	public CarModel(JSONObject obj) {
		// Sent by getMarriageCarInfo.faces ("carModelList").
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("brandId"))
				this.brandId = obj.getInt("brandId");
			if (obj.has("name"))
				this.name = obj.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public int getBrandId() {
		return brandId;
	}

	public String getName() {
		return name;
	}
}
