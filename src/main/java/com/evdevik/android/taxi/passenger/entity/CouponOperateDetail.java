package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 优惠券明细
 * One coupon movement of the passenger (got, used, given away): its value, what happened and
 * when. The getters are for AdapterMyCoupon, which lists these.
 */
public class CouponOperateDetail {
	// 面额
	private Double couponPrice;
	// 操作类型，如获得、使用、转赠
	private String operate;
	private String remark;
	private String createTime;

	public CouponOperateDetail(JSONObject obj) {
		// Sent by my_coupon_list.faces (a JSON array).
		try {
			if (obj.has("couponPrice"))
				this.couponPrice = obj.getDouble("couponPrice");
			if (obj.has("operate"))
				this.operate = obj.getString("operate");
			if (obj.has("remark"))
				this.remark = obj.getString("remark");
			if (obj.has("createTime"))
				this.createTime = obj.getString("createTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Double getCouponPrice() {
		return couponPrice;
	}

	public String getOperate() {
		return operate;
	}

	public String getRemark() {
		return remark;
	}

	public String getCreateTime() {
		return createTime;
	}
}
