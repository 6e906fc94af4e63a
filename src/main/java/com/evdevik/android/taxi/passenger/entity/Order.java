/*
 * Carries one taxi order as strings read from a JSON object, plus a boolean store flag, and
 * exposes each value through a getter and setter. The JSON constructor fills only keys that are
 * present and swallows parse failures. The empty constructor builds an order to be filled through
 * the setters instead. Values are kept as the received text, and nothing here converts times,
 * coordinates or amounts to numbers.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Order implements Serializable {

	/**
	 * Each string field is filled from the JSON key of the same name, and a key that never arrives
	 * leaves the field null.
	 */
	String OrderID;
	String OrderAttritute;
	String IsVoice;
	String BookingTime;
	String StartAddr;
	String EndAddr;
	String CreateDate;
	String Status;
	String PayStatus;
	String DriversID;
	String DriverName;
	String Level;
	String CarNum;
	/**
	 * Driver coordinates stay as text, so callers must parse them before using them as numbers and
	 * should expect null when the key was absent.
	 */
	String DriverLat;
	String DriverLng;
	String CancellationReason;
	String Amount;
	String UsedTime;
	String TaxiStandDistance;
	String Terminal;
	String EndDate;
	/**
	 * Defaults to false, so an order read without IsStore reads as not stored.
	 */
	boolean isStore;
	String ContactMobile;

	public String getTerminal() {
		return Terminal;
	}

	public void setTerminal(String terminal) {
		Terminal = terminal;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getDriverLat() {
		return DriverLat;
	}

	public void setDriverLat(String driverLat) {
		DriverLat = driverLat;
	}

	public String getDriverLng() {
		return DriverLng;
	}

	public void setDriverLng(String driverLng) {
		DriverLng = driverLng;
	}

	public String getCancellationReason() {
		return CancellationReason;
	}

	public void setCancellationReason(String cancellationReason) {
		CancellationReason = cancellationReason;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getUsedTime() {
		return UsedTime;
	}

	public void setUsedTime(String usedTime) {
		UsedTime = usedTime;
	}

	public String getTaxiStandDistance() {
		return TaxiStandDistance;
	}

	public void setTaxiStandDistance(String taxiStandDistance) {
		TaxiStandDistance = taxiStandDistance;
	}

	public String getOrderID() {
		return OrderID;
	}



	/**
	 * Leaves every string null and isStore false, and the fields are set afterwards through the
	 * setters.
	 */
	public Order() {


	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getOrderAttritute() {
		return OrderAttritute;
	}

	public void setOrderAttritute(String orderAttritute) {
		OrderAttritute = orderAttritute;
	}

	public String getIsVoice() {
		return IsVoice;
	}

	public void setIsVoice(String isVoice) {
		IsVoice = isVoice;
	}

	public String getBookingTime() {
		return BookingTime;
	}

	public void setBookingTime(String bookingTime) {
		BookingTime = bookingTime;
	}

	public String getStartAddr() {
		return StartAddr;
	}

	public void setStartAddr(String startAddr) {
		StartAddr = startAddr;
	}

	public String getEndAddr() {
		return EndAddr;
	}

	public void setEndAddr(String endAddr) {
		EndAddr = endAddr;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(String payStatus) {
		PayStatus = payStatus;
	}

	public String getDriversID() {
		return DriversID;
	}

	public void setDriversID(String driversID) {
		DriversID = driversID;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public String getCarNum() {
		return CarNum;
	}

	public void setCarNum(String carNum) {
		CarNum = carNum;
	}


	/**
	 * Each key is checked with has before getString, so a missing key is skipped rather than
	 * throwing. One catch wraps the whole body. If a read fails, for example because obj is null,
	 * the trace is printed and the fields after that point stay unset, so the caller gets a partly
	 * filled order instead of an exception.
	 */
	public Order(JSONObject obj) {
		try {
			if (obj.has("OrderID")) {
				OrderID = obj.getString("OrderID");
			}

			if (obj.has("OrderAttritute")) {
				OrderAttritute = obj.getString("OrderAttritute");
			}

			if (obj.has("IsVoice")) {
				IsVoice = obj.getString("IsVoice");
			}

			if (obj.has("BookingTime")) {
				BookingTime = obj.getString("BookingTime");
			}

			if (obj.has("StartAddr")) {
				StartAddr = obj.getString("StartAddr");
			}

			if (obj.has("EndAddr")) {
				EndAddr = obj.getString("EndAddr");
			}
			if (obj.has("CreateDate")) {
				CreateDate = obj.getString("CreateDate");
			}
			if (obj.has("Status")) {
				Status = obj.getString("Status");
			}
			if (obj.has("PayStatus")) {
				PayStatus = obj.getString("PayStatus");
			}
			if (obj.has("DriversID")) {
				DriversID = obj.getString("DriversID");
			}
			if (obj.has("DriverName")) {
				DriverName = obj.getString("DriverName");
			}
			if (obj.has("Level")) {
				Level = obj.getString("Level");
			}
			if (obj.has("CarNum")) {
				CarNum = obj.getString("CarNum");
			}
			if (obj.has("DriverLat")) {
				DriverLat = obj.getString("DriverLat");
			}
			if (obj.has("DriverLng")) {
				DriverLng = obj.getString("DriverLng");
			}
			if (obj.has("CancellationReason")) {
				CancellationReason = obj.getString("CancellationReason");
			}
			if (obj.has("Amount")) {
				Amount = obj.getString("Amount");
			}
			if (obj.has("UsedTime")) {
				UsedTime = obj.getString("UsedTime");
			}
			if (obj.has("TaxiStandDistance")) {
				TaxiStandDistance = obj.getString("TaxiStandDistance");
			}
			if (obj.has("Terminal")) {
				Terminal = obj.getString("Terminal");
			}
			if (obj.has("EndDate")) {
				EndDate = obj.getString("EndDate");
			}
			// Only the exact text 1 counts as stored. A value of 1 yields true, while 0, true or
			// any other text yields false, and an absent key keeps the default false.
			if(obj.has("IsStore")){
				isStore = obj.getString("IsStore").equals("1");
			}

			// Read last, so a failure on any earlier key leaves this field null even when the JSON
			// holds it.
			if(obj.has("ContactMobile")){
				ContactMobile = obj.getString("ContactMobile");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getContactMobile() {
		return ContactMobile;
	}

	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}

	public boolean isStore() {
		return isStore;
	}

	public void setStore(boolean store) {
		isStore = store;
	}
}
