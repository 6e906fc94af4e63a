package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 乘客实体类
 * MyApp keeps the signed-in passenger in prefs (passengerId, passengerPhoneNum, name, password,
 * sex, age, invitationCode, vip, iconPath) and rebuilds it from there. phoneNum and password are
 * the credentials every later request sends, so a login answer must carry both.
 */
public class Passenger implements Serializable {
	// 乘客id
	private String id;
	// 手机号
	private String phoneNum;
	// 登录凭据，随每个请求发送
	private String password;
	// 姓名
	private String name;
	// 性别
	private String sex;
	// 年龄
	private String age;
	// 邀请码
	private String invitationCode;
	// 是否VIP
	private boolean vip;
	// 头像路径
	private String iconPath;
	// 省份
	private String province;
	// 城市
	private String city;
	// 积分
	private String credits;
	// 余额
	private String RMBMoney;
	// 收货地址
	private String address;

	public Passenger() {
	}

	/**
	 * Missing keys leave the field unset; a bad value is printed and the keys after it are skipped.
	 */
	public Passenger(JSONObject obj) {
		// Sent by login_verification.faces, login_regist.faces, registe_android.faces, and as "passenger" in getMyShopOrderList.faces orders.
		try {
			if (obj.has("id"))
				this.id = obj.getString("id");
			if (obj.has("phoneNum"))
				this.phoneNum = obj.getString("phoneNum");
			if (obj.has("password"))
				this.password = obj.getString("password");
			if (obj.has("name"))
				this.name = obj.getString("name");
			if (obj.has("sex"))
				this.sex = obj.getString("sex");
			if (obj.has("age"))
				this.age = obj.getString("age");
			if (obj.has("invitationCode"))
				this.invitationCode = obj.getString("invitationCode");
			if (obj.has("vip"))
				this.vip = obj.getBoolean("vip");
			if (obj.has("iconPath"))
				this.iconPath = obj.getString("iconPath");
			if (obj.has("province"))
				this.province = obj.getString("province");
			if (obj.has("city"))
				this.city = obj.getString("city");
			if (obj.has("credits"))
				this.credits = obj.getString("credits");
			if (obj.has("RMBMoney"))
				this.RMBMoney = obj.getString("RMBMoney");
			if (obj.has("address"))
				this.address = obj.getString("address");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCredits() {
		return credits;
	}

	public String getRMBMoney() {
		return RMBMoney;
	}

	public String getAddress() {
		return address;
	}
}
