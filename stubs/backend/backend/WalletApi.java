// Backend stand-in: the company's money API (account overview, wallet and recharge, points, coupons, invoices, invitations).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of J40–J46: MyAccountActivity, MyWallentActivity, AccountDetailListActivity,
 * WallectPayWayActivity's top-up, MyIntegralActivity, IntegralDetailListActivity,
 * ChangeIntegralActivity, MyCoupon, DonateCouponActivity, MyTaxActivity, MyTaxRecordListActivity,
 * ShareInviteActivity.
 * Every request names its passenger by phoneNum and password (as the app keeps it): "login_error"
 * when they do not match, "forbidden" for a barred account.
 */
public class WalletApi {

	/** Points one must hold to cash them out (MyIntegralActivity checks the same). */
	static final int MIN_EXCHANGE_POINTS = 500;

	public static void register(Api api) {
		final Store st = api.store;

		// MyAccountActivity, MyIntegralActivity, DonateCouponActivity, WallectPayWayActivity:
		// balance, coupon money, points and coins.
		api.add("/taxi_passenger/getAccountInfo.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			return Json.write(Json.obj("money", p.balance, "coupon", p.coupon, "integral", p.credits, "mbCoin", p.coins));
		});

		// MyWallentActivity: {"account": Account}, the balance and all that came in.
		api.add("/taxi_passenger/passengerAccountDetail.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			double income = 0;
			for (Store.AccountDetail d : st.accountDetails) {
				if (d.passengerId == p.id && d.income != null) {
					income += d.income;
				}
			}
			return Json.write(Json.obj("account", Json.obj("id", p.id, "money", p.balance, "tatalIncome", Store.cents(income))));
		});

		// AccountDetailListActivity: the wallet's movements, newest first, of one operate if given.
		api.add("/taxi_passenger/account_detail_list.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.accountDetails.size() - 1; i >= 0; i--) {
				Store.AccountDetail d = st.accountDetails.get(i);
				if (d.passengerId == p.id && (r.s("operate").isEmpty() || r.s("operate").equals(d.operate))) {
					Map<String, Object> row = Json.obj("remark", d.remark, "createTime", d.createTime, "operate", d.operate,
							"overage", d.overage);
					row.put(d.outlay != null ? "outlay" : "income", d.outlay != null ? d.outlay : d.income);
					rows.add(row);
				}
			}
			return page(r, rows);
		});

		// The wallet top-up once Alipay has been paid (payType A): the amount and the bonus of the
		// passenger's rank (sys vipRadio / noVipRadio) go into the balance. "ok".
		api.add("/taxi_passenger/updateAcountByRecharge.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			double price = amount(r.s("payPrice"));
			if (!"A".equals(r.s("payType")) || price <= 0) {
				return "error";
			}
			st.moveBalance(p, price, Store.RECHARGE, "支付宝充值");
			double ratio = Double.parseDouble(st.sys.get(p.vip ? "vipRadio" : "noVipRadio"));
			double bonus = Store.cents(price * ratio);
			if (bonus > 0) {
				st.moveBalance(p, bonus, Store.RECHARGE_BONUS, (p.vip ? "会员" : "") + "充值赠送" + Math.round(ratio * 100) + "%");
			}
			return "ok";
		});

		// IntegralDetailListActivity: the points' changes, newest first.
		api.add("/taxi_passenger/integral_detail_list.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.pointsDetails.size() - 1; i >= 0; i--) {
				Store.PointsDetail d = st.pointsDetails.get(i);
				if (d.passengerId == p.id) {
					rows.add(Json.obj("remark", d.remark, "createTime", d.createTime, "operateDetail", d.operateDetail,
							"integralValue", d.value));
				}
			}
			return page(r, rows);
		});

		// ChangeIntegralActivity (POST alipayAcount, username): all the points, at least 500, are
		// cashed out to that Alipay account. "ok"; "error" with too few points or a field missing.
		api.add("/taxi_passenger/changeIntegral.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			if (p.credits < MIN_EXCHANGE_POINTS || r.s("alipayAcount").isEmpty() || r.s("username").isEmpty()) {
				return "error";
			}
			Store.PointsExchange x = new Store.PointsExchange();
			x.passengerId = p.id;
			x.points = p.credits;
			x.alipayAccount = r.s("alipayAcount");
			x.username = r.s("username");
			x.createTime = Store.now();
			st.pointsExchanges.add(x);
			st.movePoints(p, -x.points, "积分兑换", "兑换到支付宝账号" + x.alipayAccount + "（" + x.username + "）");
			return "ok";
		});

		// MyCoupon, CouponListActivity: the coupon money's movements, newest first.
		api.add("/taxi_passenger/my_coupon_list.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.couponDetails.size() - 1; i >= 0; i--) {
				Store.CouponDetail d = st.couponDetails.get(i);
				if (d.passengerId == p.id) {
					rows.add(Json.obj("couponPrice", d.amount, "operate", d.operate, "remark", d.remark, "createTime", d.createTime));
				}
			}
			return page(r, rows);
		});

		// DonateCouponActivity (SubmitDonateCouponTask, POST toPhoneNum, money): coupon money moves
		// to another passenger's account. "ok"; "error" for an unknown phone, oneself, or too much.
		api.add("/taxi_passenger/giveCoupon.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Passenger to = st.passengerByPhone(r.s("toPhoneNum"));
			double money = amount(r.s("money"));
			if (to == null || to == p || money <= 0 || money > p.coupon) {
				return "error";
			}
			st.moveCoupon(p, -money, "转赠", "赠送给" + masked(to.phoneNum));
			st.moveCoupon(to, money, "获赠", "来自" + masked(p.phoneNum) + "的赠送");
			return "ok";
		});

		// MyTaxActivity (POST): the amount one may still invoice, as plain text.
		api.add("/taxi_passenger/acountTaxMoney.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			return Json.write(st.invoiceable(p));
		});

		// MyTaxActivity (POST totalMoney, num, price, taxTitle, contactor, address): an invoice
		// request, posted to the passenger's phone number. "ok"; "error" when a field is missing,
		// num × price is not the total, or the total is more than one may invoice.
		api.add("/taxi_passenger/taxRequest.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			double total = amount(r.s("totalMoney"));
			double price = amount(r.s("price"));
			int num = r.s("num").matches("\\d+") ? Integer.parseInt(r.s("num")) : 0;
			if (total <= 0 || num < 1 || Math.abs(num * price - total) > 0.005 || total > st.invoiceable(p)
					|| r.s("taxTitle").isEmpty() || r.s("contactor").isEmpty() || r.s("address").isEmpty()) {
				return "error";
			}
			Store.TaxRecord t = new Store.TaxRecord();
			t.passengerId = p.id;
			t.taxTitle = r.s("taxTitle");
			t.totalPrice = Store.cents(total);
			t.num = num;
			t.price = Store.cents(price);
			t.contactor = r.s("contactor");
			t.contactMobile = p.phoneNum;
			t.address = r.s("address");
			t.status = "待开票";
			t.createTime = Store.now();
			st.taxRecords.add(t);
			return "ok";
		});

		// MyTaxRecordListActivity: the invoice requests, newest first.
		api.add("/taxi_passenger/taxRecordList.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.taxRecords.size() - 1; i >= 0; i--) {
				Store.TaxRecord t = st.taxRecords.get(i);
				if (t.passengerId == p.id) {
					rows.add(Json.obj("createTimeStr", t.createTime, "taxTitle", t.taxTitle, "totalPrice", t.totalPrice,
							"num", t.num, "price", t.price, "contactor", t.contactor, "contactMobile", t.contactMobile,
							"address", t.address, "status", t.status));
				}
			}
			return page(r, rows);
		});

		// ShareInviteActivity (GetInviteCountTask): how many registered with the passenger's code.
		api.add("/taxi_passenger/getInviteCount.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			int count = 0;
			for (Store.Passenger o : st.passengers) {
				count += o.invitedBy == p.id ? 1 : 0;
			}
			return String.valueOf(count);
		});

		// ShareInviteActivity's QR code and shared link: the page inviting friends to register
		// with the passenger's code, with the newest release to download.
		api.add("/app/shareInivte.jsp", r -> {
			Store.Passenger p = st.passenger(r.id("id"));
			if (p == null) {
				return Api.Reply.missing("页面不存在");
			}
			Store.Version v = StartApi.newest(st);
			String download = v == null ? "" : "<p><a href=\"" + StartApi.download(r, v) + "\">下载客户端</a></p>";
			return Api.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请好友</title></head><body><h3>"
					+ shownName(p) + "邀请您一起打车</h3><p>注册时填写邀请码：<b>" + p.invitationCode + "</b></p>" + download + "</body></html>");
		});

		// MyTaxActivity's 使用说明: page 45 of the seed.
		api.add("/taxi_passenger/taxNotice.html", r -> StartApi.page(st.page(45)));
	}

	/** A money amount in yuan (at most two decimals), or -1 when the text is none. */
	static double amount(String text) {
		return text.matches("\\d+(\\.\\d{1,2})?|\\d+\\.0+") ? Double.parseDouble(text) : -1;
	}

	/** The name a passenger is shown by to others: their own, else their masked phone. */
	static String shownName(Store.Passenger p) {
		return p.name == null || p.name.isEmpty() ? masked(p.phoneNum) : p.name;
	}

	/** 13800138000 → 138****8000. */
	static String masked(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** The page the request asks for (Api.Request.page) of the rows as a JSON array; "no_data" when it is empty. */
	static String page(Api.Request r, List<?> rows) {
		List<?> page = r.page(rows);
		return page.isEmpty() ? "no_data" : Json.write(page);
	}
}
