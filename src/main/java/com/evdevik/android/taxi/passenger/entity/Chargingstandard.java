/*
 * Holds one fare standard as strings taken from a JSON object and read back through the getters:
 * serial number, base fare, per-kilometre fare, fuel charge, two night values, parking and waiting
 * charges, city and province. Unlike most JSON-built entities here, its constructor does not catch
 * errors. A JSONException from any lookup propagates to the caller and no object is produced.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计价标准实体
 * @key serialVersionUID long
 * @key 费用标准编号
 * @key 起步价基价
 * @key 每公里费用
 * @key 耗油($费用)
 * @key 夜间费率1
 * @key 夜间费率2
 * @key 停车费用
 * @key 等候费用
 * @key 城市编号
 * @key 所在省份
 *
 */
public class Chargingstandard implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays
	 * compatible; changing fields carelessly can break reading of stored copies.
	 */
	private static final long serialVersionUID = 1L;

	//费用标准编号
	String SerialNumber;
	//起步价基价
	String InitialFar;
	//每公里费用
	String MileFare;
	//耗油($费用)
	String FueloilFare;
	//夜间费率1
	String NightFareRate;
	//夜间费率2
	String NightInterval;
	//停车费用,
	String RestFare;
	//等候费用,
	String BlockNum;
	//城市编号,
	String CityNumber;
	//所在省份
	String ProvinceNum;
	
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public String getInitialFar() {
		return InitialFar;
	}
	public void setInitialFar(String initialFar) {
		InitialFar = initialFar;
	}
	public String getMileFare() {
		return MileFare;
	}
	public void setMileFare(String mileFare) {
		MileFare = mileFare;
	}
	public String getFueloilFare() {
		return FueloilFare;
	}
	public void setFueloilFare(String fueloilFare) {
		FueloilFare = fueloilFare;
	}
	public String getNightFareRate() {
		return NightFareRate;
	}
	public void setNightFareRate(String nightFareRate) {
		NightFareRate = nightFareRate;
	}
	public String getNightInterval() {
		return NightInterval;
	}
	public void setNightInterval(String nightInterval) {
		NightInterval = nightInterval;
	}
	public String getRestFare() {
		return RestFare;
	}
	public void setRestFare(String restFare) {
		RestFare = restFare;
	}
	public String getBlockNum() {
		return BlockNum;
	}
	public void setBlockNum(String blockNum) {
		BlockNum = blockNum;
	}
	public String getCityNumber() {
		return CityNumber;
	}
	public void setCityNumber(String cityNumber) {
		CityNumber = cityNumber;
	}
	public String getProvinceNum() {
		return ProvinceNum;
	}
	public void setProvinceNum(String provinceNum) {
		ProvinceNum = provinceNum;
	}
	
	/**
	 * Each key is copied only when present, so a missing key leaves its field null. Values stay
	 * strings, so callers must parse amounts before any arithmetic.
	 */
	public Chargingstandard(JSONObject object) throws JSONException{
		if(object.has("SerialNumber"))
			this.SerialNumber = object.getString("SerialNumber");
		if(object.has("InitialFar"))
			this.InitialFar = object.getString("InitialFar");
		if(object.has("MileFare"))
			this.MileFare = object.getString("MileFare");
		if(object.has("FueloilFare"))
			this.FueloilFare = object.getString("FueloilFare");
		if(object.has("NightFareRate"))
			this.NightFareRate = object.getString("NightFareRate");
		if(object.has("NightInterval"))
			this.NightInterval = object.getString("NightInterval");
		if(object.has("RestFare"))
			this.RestFare = object.getString("RestFare");
		if(object.has("BlockNum"))
			this.BlockNum = object.getString("BlockNum");
		if(object.has("CityNumber"))
			this.CityNumber = object.getString("CityNumber");
		if(object.has("ProvinceNum"))
			this.ProvinceNum = object.getString("ProvinceNum");
	}

}
