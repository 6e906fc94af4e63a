/*
 * Represents one driver as listed to a passenger: identity, contact, position, rating, car details
 * and display helpers. The JSON constructor fills identity, position, distanceDouble, rating and
 * car fields from server keys. useSecond, currentServiceLevel, credibility, distance and status
 * are set only through setters. getDriverNameFirst, getCredibilityName and getStatusName turn
 * stored values into display text, and ComparatorDistance sorts drivers by distanceDouble.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机实体类
 *
 * @key 司机id
 * @key 司机名字
 * @key 到达时间
 * @key 当前可用服务
 * @key 司机等级(信誉等级)
 * @key 距离
 * @key 经度
 * @key 纬度
 * @key 是否有人接单
 * @key 联系电话
 * @key 好评数
 * @key 评分
 * @key 头像
 * @key 性别
 * @key 驾龄
 * @key 成功订单数
 * @key 车辆ID
 * @key 车型名称
 */
public class Driver implements Serializable {

    private Integer driverId;
    private String driverName;
    private int useSecond;
    private String currentServiceLevel;
    private String credibility;
    /**
     * Integer distance is held apart from distanceDouble; the JSON constructor writes only
     * distanceDouble, so this stays 0 unless setDistance is called.
     */
    private int distance;
    private double lati;
    private double longi;
    private String carCode;
    private String status;
    private String tel;
    /**
     * Boxed so it can be null; it stays null when the JSON lacks "distance", and
     * ComparatorDistance then throws on compareTo.
     */
    private Double distanceDouble;
    private int goodCount;
    private Integer score;
    //头像路径
    private String photoProfile;
    //性别
    private boolean gender;
    //驾龄
    private Integer jialing;
    //成功订单数
    private Integer sucOrderCount;
    //车辆ID,对应车型
    private Integer carTypeId;
    //车型名称
    private String carTypeName;
    //品牌型号
    private String brandName;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Integer getJialing() {
        return jialing;
    }

    public void setJialing(Integer jialing) {
        this.jialing = jialing;
    }

    public String getPhotoProfile() {
        return photoProfile;
    }

    public void setPhotoProfile(String photoProfile) {
        this.photoProfile = photoProfile;
    }

    public boolean isGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public Driver() {
    }

    //司机名字
    public String getDriverName() {
        return driverName;
    }

    /**
     * Builds a short form of address from the first character plus "师傅", e.g. "ABC" becomes "A师傅".
     * A null name, an empty one or one of a single character is returned unchanged.
     */
    public String getDriverNameFirst() {
        if (driverName != null && driverName.length() > 1) {
            String name = driverName.subSequence(0, 1)
                    + "师傅";
            return name;
        } else {
            return driverName;
        }

    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    // 显示到达时间
    public int getUseSecond() {
        return useSecond;
    }

    public void setUseSecond(int useSecond) {
        this.useSecond = useSecond;
    }

    // 显示当前可用服务
    public String getCurrentServiceLevel() {
        return currentServiceLevel;
    }

    public void setCurrentServiceLevel(String currentServiceLevel) {
        this.currentServiceLevel = currentServiceLevel;
    }

    // 司机id
    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public Double getDistanceDouble() {
        return distanceDouble;
    }

    public void setDistanceDouble(Double distanceDouble) {
        this.distanceDouble = distanceDouble;
    }

    // 距离
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    // 纬度
    public double getLati() {
        return lati;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    // 经度
    public double getLongi() {
        return longi;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    // 车牌号
    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    // 联系电话
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    // 司机等级(信誉等级)
    public String getCredibility() {
        return credibility;
    }

    /**
     * Maps the rating letter case-sensitively: "A" gives "优秀", "B" gives "良好", "C" gives "一般", and
     * any other value, such as "a" or "", gives "差". credibility must be set first, because the
     * JSON constructor never sets it and a null value throws NullPointerException.
     */
    public String getCredibilityName() {
        String credibilityName;
        if (credibility.equals("A")) {
            credibilityName = "优秀";
        } else if (credibility.equals("B")) {
            credibilityName = "良好";
        } else if (credibility.equals("C")) {
            credibilityName = "一般";
        } else {
            credibilityName = "差";
        }
        return credibilityName;
    }

    public void setCredibility(String credibility) {
        this.credibility = credibility;
    }

    //出租车是否有人接单
    public String getStatus() {
        return status;
    }

    /**
     * Only the exact string "0" yields "满载"; every other non-null value, including "1" or "",
     * yields "空车". status must be set through setStatus first, since the JSON constructor leaves
     * it null and a null status throws NullPointerException.
     */
    public String getStatusName() {
        String statusName;
        if (status.equals("0")) {
            statusName = "满载";
        } else {
            statusName = "空车";

        }
        return statusName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    //成功订单数
    public Integer getSucOrderCount() {
        return sucOrderCount;
    }

    public void setSucOrderCount(Integer sucOrderCount) {
        this.sucOrderCount = sucOrderCount;
    }

    //车辆ID,对应车型
    public Integer getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(Integer carTypeId) {
        this.carTypeId = carTypeId;
    }

    //车型名称
    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * Key names must match exactly, including "Latitude" with a capital L beside lowercase
     * "longitude"; "carNumber", "phoneNum" and "realName" fill carCode, tel and driverName. Only
     * JSONException is caught, so reading stops at the first failing key and earlier fields keep
     * their values.
     */
    public Driver(JSONObject jsonObj) {
        try {
            if (jsonObj.has("driverId"))
                this.driverId = jsonObj.getInt("driverId");
            if (jsonObj.has("carNumber"))
                this.carCode = jsonObj.getString("carNumber");
            if (jsonObj.has("Latitude"))
                this.lati = jsonObj.getDouble("Latitude");
            if (jsonObj.has("longitude"))
                this.longi = jsonObj.getDouble("longitude");
            if (jsonObj.has("phoneNum"))
                this.tel = jsonObj.getString("phoneNum");
            if (jsonObj.has("realName"))
                this.driverName = jsonObj.getString("realName");
            if (jsonObj.has("distance"))
                this.distanceDouble = jsonObj.getDouble("distance");
            if (jsonObj.has("goodCount"))
                this.goodCount = jsonObj.getInt("goodCount");
            // score falls back to 0 when absent, while the other boxed fields such as jialing,
            // carTypeId and sucOrderCount stay null, so callers must null-check those.
            if (jsonObj.has("score"))
                this.score = jsonObj.getInt("score");
            else
                this.score = 0;
            if (jsonObj.has("gender"))
                this.gender = jsonObj.getBoolean("gender");
            if (jsonObj.has("photoProfile"))
                this.photoProfile = jsonObj.getString("photoProfile");
            if (jsonObj.has("jialing"))
                this.jialing = jsonObj.getInt("jialing");
            if (jsonObj.has("carTypeId"))
                this.carTypeId = jsonObj.getInt("carTypeId");
            if (jsonObj.has("sucOrderCount"))
                this.sucOrderCount = jsonObj.getInt("sucOrderCount");
            if (jsonObj.has("carTypeName"))
                this.carTypeName = jsonObj.getString("carTypeName");
            if (jsonObj.has("brandName"))
                this.brandName = jsonObj.getString("brandName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
