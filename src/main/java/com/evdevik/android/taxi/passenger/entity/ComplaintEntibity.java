/*
 * Serializable holder for a complaint record with a numeric id, a datetime string, and passenger
 * and system text, set through the four-argument constructor or the setters.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

public class ComplaintEntibity implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String userID;
	private String orderID;
	private String datetime;
	private String passenger;
	private  String system;
	private  String driversID;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getPassenger() {
		return passenger;
	}
	public void setPassenger(String passenger) {
		this.passenger = passenger;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	/**
	 * Sets all four exposed values at once; the no-argument form leaves id at 0 and the strings
	 * null.
	 */
	public ComplaintEntibity(int id, String datetime, String passenger,
			String system) {
		super();
		this.id = id;
		this.datetime = datetime;
		this.passenger = passenger;
		this.system = system;
	}
	public ComplaintEntibity() {
		super();
	}	
}
