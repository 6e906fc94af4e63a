package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 账户明细
 * One movement of an account: either outlay or income is set (the other null), overage is the
 * balance after it.
 */
public class AccountDetail {
	// 备注
	private String remark;
	private String createTime;
	// 操作类型，如充值、支付、提现
	private String operate;
	// 余额
	private Double overage;
	// 支出
	private Double outlay;
	// 收入
	private Double income;

	public AccountDetail(JSONObject obj) {
		// Sent by account_detail_list.faces and getShopWithdrawList.faces (JSON arrays).
		try {
			if (obj.has("remark"))
				this.remark = obj.getString("remark");
			if (obj.has("createTime"))
				this.createTime = obj.getString("createTime");
			if (obj.has("operate"))
				this.operate = obj.getString("operate");
			if (obj.has("overage"))
				this.overage = obj.getDouble("overage");
			if (obj.has("outlay"))
				this.outlay = obj.getDouble("outlay");
			if (obj.has("income"))
				this.income = obj.getDouble("income");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRemark() {
		return remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getOperate() {
		return operate;
	}

	public Double getOverage() {
		return overage;
	}

	public Double getOutlay() {
		return outlay;
	}

	public Double getIncome() {
		return income;
	}
}
