/*
 * Holds one GPS track point whose latitude, longitude and time stay as strings. They are read from
 * a JSONObject with capitalized keys. Missing keys leave fields null, and a read error is printed
 * and leaves later fields unset.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Track implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Latitude;
	private String Longitude;
	private String PCTime;

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getPCTime() {
		return PCTime;
	}

	public void setPCTime(String pCTime) {
		PCTime = pCTime;
	}

	/**
	 * This is the only constructor, so every Track needs a JSONObject; the parameter is a single
	 * object despite its name.
	 */
	public Track(JSONObject array) {
		try {

			if (array.has("Latitude")) {
				Latitude = array.getString("Latitude");
			}
			if (array.has("Longitude")) {
				Longitude = array.getString("Longitude");
			}
			if (array.has("PCTime")) {
				PCTime = array.getString("PCTime");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
