/*
 * Builds the form parameters that bind a push registration ID to a passenger's phone number and
 * password.
 */
package com.evdevik.android.taxi.passenger.task;

import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.entity.Passenger;

import java.util.HashMap;

public class BindJpushDate {

	public static HashMap<String, String> getBindJpushDate(Passenger mPassenger, String registrationID) {
		// Stays null when the passenger is null or the ID is empty, so callers must handle a null
		// result.
		HashMap<String,String> map = null;
		if(mPassenger != null && !TextUtil.isEmpty(registrationID)) {
			map = new HashMap<>();
			map.put("phoneNum", mPassenger.getPhoneNum());
			map.put("password", mPassenger.getPassword());
			map.put("registrationID", registrationID);
			map.put("deviceType", "a");
		}
		return map;
	}

}
