/*
 * Describes one car and its driver, with position kept as doubles and every other value as a
 * string. Two JSON constructors read different key sets. The one-argument form takes the car keys,
 * including coordinates, level and status. The two-argument form takes only driver ID, name, car
 * number and phone under other key names. Both catch any exception, print it and keep the fields
 * filled before the failure.
 */
package com.evdevik.android.taxi.passenger.entity;

import com.evdevik.android.taxi.passenger.util.CommMethod;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 汽车实体类
 * @key 纬度 double
 * @key 经度 double
 * @key 汽车ID
 * @key 汽车车牌号
 * @key 预计到达时间
 * @key 司机名字
 * @key 联系电话
 * @key 司机ID
 * @key 车辆级别
 * @key 司机状态
 */
public class Car implements Serializable {
	// 纬度
	private double Latitude;
	// 经度
	private double Longitude;
	// 汽车ID
	private String CarID;
	// 汽车车牌号
	private String CarNo;
	// 预计到达时间
	private String DCdistances;
	// 司机名字
	private String DriverName;
	// 联系电话
	private String ContactMobile;
	// 司机ID
	private String DriversID;
	// 车辆级别
	private String Level;
	// 司机状态
	private String DriverStatus;
	//  汽车实体类构造方法
	public Car() {
	}

	// 纬度
	public double getLatitude() {
		return this.Latitude;
	}

	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}

	// 经度
	public double getLongitude() {
		return this.Longitude;
	}

	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}

	// 汽车Id
	public String getCarID() {
		return CarID;
	}

	public void setCarID(String carID) {
		CarID = carID;
	}

	// 汽车车牌号
	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	// 预计到达时间
	public String getDCdistances() {
		return DCdistances;
	}

	// 设置预计到达时间
	public void setDCdistances(String dCdistances) {
		DCdistances = dCdistances;
	}

	// 司机名字
	public String getDriverName() {
		return DriverName;
	}

	// 设置司机名字
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	// 联系电话
	public String getContactMobile() {
		return ContactMobile;
	}

	// 设置联系电话
	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}

	// 司机ID
	public String getDriversID() {
		return DriversID;
	}

	// 设置司机ID
	public void setDriversID(String driversID) {
		DriversID = driversID;
	}

	// 车辆级别
	public String getLevel() {
		return Level;
	}

	// 设置车辆级别
	public void setLevel(String level) {
		Level = level;
	}

	// 司机状态
	public String getDriverStatus() {
		return DriverStatus;
	}

	// 设置司机状态
	public void setDriverStatus(String driverStatus) {
		DriverStatus = driverStatus;
	}

	public Car(JSONObject object) {
		try {
			if (object.has("CarID"))
				this.CarID = object.getString("CarID");
			if (object.has("CarNo"))
				this.CarNo = object.getString("CarNo");
			if (object.has("DCdistances"))
				this.DCdistances = object.getString("DCdistances");
			if (object.has("DriverName"))
				this.DriverName = object.getString("DriverName");
			if (object.has("ContactMobile"))
				this.ContactMobile = object.getString("ContactMobile");
			if (object.has("DriversID"))
				this.DriversID = object.getString("DriversID");
			// Coordinates are rounded to six decimal places with half-up rounding through
			// BigDecimal, e.g. 30.12345678 becomes 30.123457; a missing key leaves 0.0.
			if (object.has("Latitude")) {
				this.Latitude = object.getDouble("Latitude");
				Latitude = new BigDecimal(Latitude).setScale(6,
						BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			if (object.has("Longitude")) {
				this.Longitude = object.getDouble("Longitude");
				Longitude = new BigDecimal(Longitude).setScale(6,
						BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			// Only a present Level key is normalised: when CommMethod.isEmpty reports the read
			// value empty it becomes "0", while an absent key leaves Level null.
			if (object.has("Level")) {
				this.Level = object.getString("Level");
				if(CommMethod.isEmpty(Level)){
					Level = "0";
				}
			}
			if (object.has("DriverStatus"))
				this.DriverStatus = object.getString("DriverStatus");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps DriverID to DriversID, CarNumber to CarNo and DriverPhone to ContactMobile. Coordinates
	 * stay 0.0, and CarID, DCdistances, Level and DriverStatus stay null.
	 */
	public Car(JSONObject object,String isByID){
		try {
			if (object.has("DriverID"))
				this.DriversID = object.getString("DriverID");
			if (object.has("DriverName"))
				this.DriverName = object.getString("DriverName");
			if (object.has("CarNumber"))
				this.CarNo = object.getString("CarNumber");
			if (object.has("DriverPhone"))
				this.ContactMobile = object.getString("DriverPhone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
