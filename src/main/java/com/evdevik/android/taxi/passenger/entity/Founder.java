package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 合作人详情
 * The passenger's joint-founding record: company, period and status, all as text to show.
 */
public class Founder {
	private String companyName;
	private String startDate;
	private String endDate;
	private String status;

	public Founder(JSONObject obj) {
		// Sent as "founder" by getInviteDartmentCount.faces.
		try {
			if (obj.has("companyName"))
				this.companyName = obj.getString("companyName");
			if (obj.has("startDate"))
				this.startDate = obj.getString("startDate");
			if (obj.has("endDate"))
				this.endDate = obj.getString("endDate");
			if (obj.has("status"))
				this.status = obj.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStatus() {
		return status;
	}
}
