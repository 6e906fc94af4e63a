package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 账户的提现账号
 * The account a shop's withdrawals are paid to, once it has been given.
 */
public class AccountVsWithdraw {
	private String withdrawAcount;

	public AccountVsWithdraw(JSONObject obj) {
		// Sent as "withdraw" by getAccountWithdraw.faces.
		try {
			if (obj.has("withdrawAcount"))
				this.withdrawAcount = obj.getString("withdrawAcount");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getWithdrawAcount() {
		return withdrawAcount;
	}
}
