/*
 * One invited passenger's name and time, built either from JSON or empty and then filled through
 * setters. Both fields stay null when missing; a bad value is printed and the later key is
 * skipped.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邀请名单中的一位乘客：姓名和时间（文本）
 */
public class PassengerListSub implements Serializable {
	private String name;
	private String time;

	/**
	 * Leaves both fields null for the setters to fill.
	 */
	public PassengerListSub() {
	}

	public PassengerListSub(JSONObject obj) {
		// Sent in "passengerList" of each level by getPassengerLevel.faces and getInviteDartmentLevel.faces.
		try {
			if (obj.has("name"))
				this.name = obj.getString("name");
			if (obj.has("time"))
				this.time = obj.getString("time");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
