package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 车辆品牌
 */
public class Brand {
	private int id;
	private String name;

	public Brand(JSONObject obj) {
		// Sent by getMarriageCarInfo.faces ("brandList") and getBrandList.faces (a JSON array).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("name"))
				this.name = obj.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
