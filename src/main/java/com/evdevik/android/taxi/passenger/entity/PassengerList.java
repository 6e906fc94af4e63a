/*
 * Parses a JSON object into a level number, a count and a list of PassengerListSub entries, with
 * getters and setters for each.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerList implements Serializable{
	   private Integer leve;
	   private Integer count;
	   private List<PassengerListSub> passger;
	public Integer getLeve() {
		return leve;
	}
	public void setLeve(Integer leve) {
		this.leve = leve;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public List<PassengerListSub> getPassger() {
		return passger;
	}
	public void setPassger(List<PassengerListSub> passger) {
		this.passger = passger;
	}
	
	
	public PassengerList() {
		super();
	}
	/**
	 * leve and count are Integers, so an absent key stays null rather than 0. The list exists only
	 * when passengerList is present, so otherwise callers get null, not an empty list. If an
	 * element fails, the catch keeps the entries added before it.
	 */
	public PassengerList(JSONObject obj) {
		try {
			if(obj.has("levelNum")){
				leve=obj.getInt("levelNum");
			}
			if(obj.has("count")){
				count=obj.getInt("count");
			}
			if(obj.has("passengerList")){
				passger=new ArrayList<PassengerListSub>();
				JSONArray jsons=obj.getJSONArray("passengerList");
				for(int i=0;i<jsons.length();i++){
					PassengerListSub psub=new PassengerListSub(jsons.getJSONObject(i));
					passger.add(psub);
				}
			}
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	   
}
