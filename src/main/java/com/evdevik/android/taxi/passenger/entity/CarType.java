package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 车型实体类
 * A car type with its tariff: base price, per-km, per-minute and night prices, the base distance
 * (null when the type has none) and the night window as "HH:mm".
 */
public class CarType {
	private int id;
	private String name;
	private String description;
	// 起步价
	private double bcBasePrice;
	// 每公里价格
	private double bcKmPrice;
	// 每分钟价格
	private double minutePrice;
	// 夜间服务费
	private double nightPrice;
	// 起步公里
	private Double baseKm;
	// 夜间开始、结束时间
	private String nightStart;
	private String nightEnd;

	public CarType(JSONObject obj) {
		// Sent by car_type.faces (a JSON array of these).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("name"))
				this.name = obj.getString("name");
			if (obj.has("description"))
				this.description = obj.getString("description");
			if (obj.has("bcBasePrice"))
				this.bcBasePrice = obj.getDouble("bcBasePrice");
			if (obj.has("bcKmPrice"))
				this.bcKmPrice = obj.getDouble("bcKmPrice");
			if (obj.has("minutePrice"))
				this.minutePrice = obj.getDouble("minutePrice");
			if (obj.has("nightPrice"))
				this.nightPrice = obj.getDouble("nightPrice");
			if (obj.has("baseKm"))
				this.baseKm = obj.getDouble("baseKm");
			if (obj.has("nightStart"))
				this.nightStart = obj.getString("nightStart");
			if (obj.has("nightEnd"))
				this.nightEnd = obj.getString("nightEnd");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public double getBcBasePrice() {
		return bcBasePrice;
	}

	public double getBcKmPrice() {
		return bcKmPrice;
	}

	public double getMinutePrice() {
		return minutePrice;
	}

	public double getNightPrice() {
		return nightPrice;
	}

	public Double getBaseKm() {
		return baseKm;
	}

	public String getNightStart() {
		return nightStart;
	}

	public String getNightEnd() {
		return nightEnd;
	}
}
