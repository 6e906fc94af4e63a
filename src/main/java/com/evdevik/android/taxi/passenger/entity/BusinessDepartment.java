/*
 * Holds a service department's name read from a JSON object; a missing key leaves it null, and a
 * bad value is printed, not thrown.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务部
 */
public class BusinessDepartment implements Serializable {
	private String name;

	public BusinessDepartment(JSONObject obj) {
		// Sent by getBusinessDepartment.faces and getDepartmentForApply.faces (JSON arrays).
		try {
			if (obj.has("name"))
				this.name = obj.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}
}
