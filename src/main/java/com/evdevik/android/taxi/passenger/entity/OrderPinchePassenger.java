package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 乘客在一个拼车订单中的座位
 * status "A" is a paid, active seat; refundPassengerPrice is set once the seat was cancelled
 * and refunded.
 */
public class OrderPinchePassenger {
	private Integer id;
	private Integer peopleCount;
	private String status;
	private Double refundPassengerPrice;

	public OrderPinchePassenger(JSONObject obj) {
		// Sent as "orderPinchePassenger" by orderPinCheDetail.faces when the passenger has joined.
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("peopleCount"))
				this.peopleCount = obj.getInt("peopleCount");
			if (obj.has("status"))
				this.status = obj.getString("status");
			if (obj.has("refundPassengerPrice"))
				this.refundPassengerPrice = obj.getDouble("refundPassengerPrice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public Integer getPeopleCount() {
		return peopleCount;
	}

	public String getStatus() {
		return status;
	}

	public Double getRefundPassengerPrice() {
		return refundPassengerPrice;
	}
}
