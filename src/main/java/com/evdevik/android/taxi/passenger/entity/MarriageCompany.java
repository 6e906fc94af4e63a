/*
 * A wedding company parsed from JSON as id and name; a missing key leaves id 0 or name null, and a
 * bad value is printed, not thrown.
 */
package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 婚庆公司
 */
public class MarriageCompany {
	private int id;
	private String name;

	public MarriageCompany(JSONObject obj) {
		// Sent by getMarriageCarInfo.faces ("marriageCompanyList").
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
