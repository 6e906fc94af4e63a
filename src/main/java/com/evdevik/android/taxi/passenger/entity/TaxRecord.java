package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 发票申请记录
 * An invoice request as taxRequest.faces took it (title, count, unit and total amount, where to
 * post it) with its status text as shown to the passenger.
 */
public class TaxRecord {
	private String createTimeStr;
	// 抬头
	private String taxTitle;
	private Double totalPrice;
	private Integer num;
	// 单张金额
	private Double price;
	// 收件人
	private String contactor;
	private String contactMobile;
	// 邮寄地址
	private String address;
	private String status;

	public TaxRecord(JSONObject obj) {
		// Sent by taxRecordList.faces (a JSON array).
		try {
			if (obj.has("createTimeStr"))
				this.createTimeStr = obj.getString("createTimeStr");
			if (obj.has("taxTitle"))
				this.taxTitle = obj.getString("taxTitle");
			if (obj.has("totalPrice"))
				this.totalPrice = obj.getDouble("totalPrice");
			if (obj.has("num"))
				this.num = obj.getInt("num");
			if (obj.has("price"))
				this.price = obj.getDouble("price");
			if (obj.has("contactor"))
				this.contactor = obj.getString("contactor");
			if (obj.has("contactMobile"))
				this.contactMobile = obj.getString("contactMobile");
			if (obj.has("address"))
				this.address = obj.getString("address");
			if (obj.has("status"))
				this.status = obj.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public String getTaxTitle() {
		return taxTitle;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public Integer getNum() {
		return num;
	}

	public Double getPrice() {
		return price;
	}

	public String getContactor() {
		return contactor;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getAddress() {
		return address;
	}

	public String getStatus() {
		return status;
	}
}
