package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 积分明细
 * integralValue is the change, positive when points are gained, negative when spent.
 */
public class IntegralDetail {
	private String remark;
	private String createTime;
	// 操作说明
	private String operateDetail;
	private int integralValue;

	public IntegralDetail(JSONObject obj) {
		// Sent by integral_detail_list.faces (a JSON array).
		try {
			if (obj.has("remark"))
				this.remark = obj.getString("remark");
			if (obj.has("createTime"))
				this.createTime = obj.getString("createTime");
			if (obj.has("operateDetail"))
				this.operateDetail = obj.getString("operateDetail");
			if (obj.has("integralValue"))
				this.integralValue = obj.getInt("integralValue");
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

	public String getOperateDetail() {
		return operateDetail;
	}

	public int getIntegralValue() {
		return integralValue;
	}
}
