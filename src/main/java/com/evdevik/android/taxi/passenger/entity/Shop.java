/*
 * Parses a shop from JSON or starts empty for setters, and is Serializable. Each key is read only
 * when present, so missing boxed fields stay null, which tells "not sent" apart from 0, while id
 * alone is a primitive and defaults to 0. All keys share one try, so a bad value is printed and
 * the keys after it stay unset. Coordinates are kept as text for callers to parse.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商家实体类
 * category1..category4 are the shop's rates (0..1, shown as percent) in the four product
 * categories, null where it takes none. status: 1 未申请上架, 2 申请上架待审核, 3 已上架.
 * distance is in metres from the passenger; score is 0..5.
 */
public class Shop implements Serializable {
	private int id;
	// 商家手机号
	private String phoneNum;
	private String name;
	private String address;
	// 纬度、经度（文本）
	private String lati;
	/**
	 * Spelled longti, matching the JSON key read below.
	 */
	private String longti;
	private Double category1;
	private Double category2;
	private Double category3;
	private Double category4;
	private Double distance;
	// 消费次数
	private Integer orderCount;
	private Integer score;
	private Integer status;

	/**
	 * Leaves id 0 and every other field null, for a shop built through setters.
	 */
	public Shop() {
	}

	public Shop(JSONObject obj) {
		// Sent as "shop" by getShop.faces, shopLogin.faces and shopLoginCode.faces, and in "shopList" by getShopListForCategory.faces (also inside shop orders).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("phoneNum"))
				this.phoneNum = obj.getString("phoneNum");
			if (obj.has("name"))
				this.name = obj.getString("name");
			if (obj.has("address"))
				this.address = obj.getString("address");
			if (obj.has("lati"))
				this.lati = obj.getString("lati");
			if (obj.has("longti"))
				this.longti = obj.getString("longti");
			// A rate such as 0.15 is stored as is; showing it as 15% is left to the caller.
			if (obj.has("category1"))
				this.category1 = obj.getDouble("category1");
			if (obj.has("category2"))
				this.category2 = obj.getDouble("category2");
			if (obj.has("category3"))
				this.category3 = obj.getDouble("category3");
			if (obj.has("category4"))
				this.category4 = obj.getDouble("category4");
			// Kept in metres as sent; any conversion for display is the caller's.
			if (obj.has("distance"))
				this.distance = obj.getDouble("distance");
			if (obj.has("orderCount"))
				this.orderCount = obj.getInt("orderCount");
			if (obj.has("score"))
				this.score = obj.getInt("score");
			// Stored without checking that it is one of 1, 2 or 3.
			if (obj.has("status"))
				this.status = obj.getInt("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLati() {
		return lati;
	}

	public String getLongti() {
		return longti;
	}

	public Double getCategory1() {
		return category1;
	}

	public void setCategory1(Double category1) {
		this.category1 = category1;
	}

	public Double getCategory2() {
		return category2;
	}

	public void setCategory2(Double category2) {
		this.category2 = category2;
	}

	public Double getCategory3() {
		return category3;
	}

	public void setCategory3(Double category3) {
		this.category3 = category3;
	}

	public Double getCategory4() {
		return category4;
	}

	public void setCategory4(Double category4) {
		this.category4 = category4;
	}

	public Double getDistance() {
		return distance;
	}

	public Integer getOrderCount() {
		return orderCount;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
