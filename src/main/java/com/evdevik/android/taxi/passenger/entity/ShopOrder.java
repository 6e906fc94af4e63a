package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商家消费订单
 * A passenger's payment at a shop: the total, the part paid in coins (mbCoinPay) and in money
 * (payPrice), and the passenger's score of the shop (null or 0 while not rated, else 1..5).
 */
public class ShopOrder implements Serializable {
	private Integer id;
	private Shop shop;
	private Passenger passenger;
	private String createTimeStr;
	private Double totalPay;
	private Double mbCoinPay;
	private Double payPrice;
	private Integer passengerScore;

	public ShopOrder(JSONObject obj) {
		// Sent in "shopOrderList" by getShopOrderList.faces (the passenger's orders) and getMyShopOrderList.faces (a merchant's orders).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("shop"))
				this.shop = new Shop(obj.getJSONObject("shop"));
			if (obj.has("passenger"))
				this.passenger = new Passenger(obj.getJSONObject("passenger"));
			if (obj.has("createTimeStr"))
				this.createTimeStr = obj.getString("createTimeStr");
			if (obj.has("totalPay"))
				this.totalPay = obj.getDouble("totalPay");
			if (obj.has("mbCoinPay"))
				this.mbCoinPay = obj.getDouble("mbCoinPay");
			if (obj.has("payPrice"))
				this.payPrice = obj.getDouble("payPrice");
			if (obj.has("passengerScore"))
				this.passengerScore = obj.getInt("passengerScore");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public Shop getShop() {
		return shop;
	}

	public Passenger getPassenger() {
		return passenger;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public Double getTotalPay() {
		return totalPay;
	}

	public Double getMbCoinPay() {
		return mbCoinPay;
	}

	public Double getPayPrice() {
		return payPrice;
	}

	public Integer getPassengerScore() {
		return passengerScore;
	}
}
