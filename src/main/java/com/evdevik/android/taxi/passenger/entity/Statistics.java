/*
 * Holds one statistics row as four strings read from JSON, with getters, setters and an empty
 * constructor for building a row by hand.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistics implements Serializable {
	private static final long serialVersionUID = 1L;
	String statisticsID;
	String year;
	String km;
	String money;

	public String getStatisticsID() {
		return statisticsID;
	}

	public void setStatisticsID(String statisticsID) {
		this.statisticsID = statisticsID;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Field names differ from the keys: StaticTime fills year, Mileage fills km, PayTotal fills
	 * money and UsedTime fills statisticsID. Only JSONException is caught, so a null obj throws a
	 * NullPointerException out of the constructor.
	 */
	public Statistics(JSONObject obj) {
		try {
			if(obj.has("StaticTime")){
				year = obj.getString("StaticTime");
			}
			if(obj.has("Mileage")){
				km = obj.getString("Mileage");
			}
			if(obj.has("PayTotal")){
				money =obj.getString("PayTotal");
			}
			if(obj.has("UsedTime")){
				statisticsID = obj.getString("UsedTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Statistics() {

	}

}
