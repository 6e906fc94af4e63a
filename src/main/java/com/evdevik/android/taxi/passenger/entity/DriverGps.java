package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 司机途经的GPS点
 * Keys are the capitalised "Lati"/"Longi" that taxOrderGPS.faces uses for the same driver points.
 */
public class DriverGps implements Serializable {
	private double lati;
	private double longi;

	public DriverGps(JSONObject obj) {
		// Sent in "drivingServicePassByGps" of an order (orderDetail.faces and the other answers parsed by TaxiOrder).
		try {
			if (obj.has("Lati"))
				this.lati = obj.getDouble("Lati");
			if (obj.has("Longi"))
				this.longi = obj.getDouble("Longi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public double getLati() {
		return lati;
	}

	public double getLongi() {
		return longi;
	}
}
