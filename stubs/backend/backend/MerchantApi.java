// Backend stand-in: the company's mall API for merchants (喵币商城商家: sign-in, registration, the shop's details and descriptions, its money and withdrawals).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of J65–J67: MBLogin, MBCodeLogin, MBRegist, the shop's password reset, MBmyShop,
 * MBmyShopDetail, MBshopPicDesc, MBshopWidthdraw, MBshopWithdrawList. Every request names the
 * signed-in passenger by phoneNum and password ("login_error" when the pair is wrong); a shop
 * has its own phone and password, and once a passenger's app signs in as the shop, the shop's
 * requests are taken from that passenger only ("error" from anyone else). The shop's account
 * (Account.id, accountId) is numbered as the shop. Answers are plain or JSON objects with a
 * Result, as each screen reads them.
 */
public class MerchantApi {

	static final String UPDATE_PASSWD = "/app/miaobi/updatePasswd.faces";

	public static void register(Api api) {
		final Store st = api.store;

		for (Map<String, String> row : st.rows("merchant")) {
			st.shop(Integer.parseInt(row.get("shopId"))).password = Store.md5Upper(row.get("password"));
		}

		// MBLogin (shopPhoneNum, shopPassword hashed by the app): {"Result":"OK","shop":{...}};
		// "no_data" for a phone without a shop, "passwd_error" for a wrong password.
		api.add("/app/miaobi/shopLogin.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return Api.result("login_error");
			}
			Store.Shop s = st.shopByPhone(r.s("shopPhoneNum"));
			if (s == null) {
				return Api.result("no_data");
			}
			if (s.password == null || !s.password.equalsIgnoreCase(r.s("shopPassword"))) {
				return Api.result("passwd_error");
			}
			return signIn(st, p, s);
		});

		// MBCodeLogin (shopPhoneNum, verificationCode: the SMS code last sent to it): as shopLogin,
		// "code_error" for a wrong code.
		api.add("/app/miaobi/shopLoginCode.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return Api.result("login_error");
			}
			Store.Shop s = st.shopByPhone(r.s("shopPhoneNum"));
			if (s == null) {
				return Api.result("no_data");
			}
			if (!st.smsMatches(s.phoneNum, r.s("verificationCode"))) {
				return Api.result("code_error");
			}
			st.useSms(s.phoneNum);
			return signIn(st, p, s);
		});

		// MBRegist (verificationCode sent to shopPhoneNum, shopPassword hashed by the app, the
		// device's city, lati, longti): a new shop there, not listed, without name, address or
		// categories. {"Result":"ok"}; "code_error", "phone_num_exists", "error" for what is missing.
		api.add("/app/miaobi/shopRegist.faces", r -> {
			if (st.login(r) == null) {
				return Api.result("login_error");
			}
			String phone = r.s("shopPhoneNum");
			double[] at = HomeApi.position(r.s("lati"), r.s("longti"));
			if (at == null) {
				return Api.result("error");
			}
			if (!Store.validPhone(phone) || r.s("shopPassword").isEmpty() || r.s("city").isEmpty()) {
				return Api.result("error");
			}
			if (!st.smsMatches(phone, r.s("verificationCode"))) {
				return Api.result("code_error");
			}
			if (st.shopByPhone(phone) != null) {
				return Api.result("phone_num_exists");
			}
			Store.Shop s = new Store.Shop();
			s.id = Store.nextId(st.shops, o -> o.id);
			s.phoneNum = phone;
			s.name = "";
			s.address = "";
			s.city = r.s("city");
			s.lat = at[0];
			s.lng = at[1];
			s.status = 1;
			s.password = r.s("shopPassword").toUpperCase();
			st.shops.add(s);
			st.useSms(phone);
			return Api.result("ok");
		});

		// ForgetPasswordNextActivity reached from MBLogin's SelectForgetCheck: a signed-in passenger
		// sets the password of the shop of shopPhoneNum to shopnewPasswd, once that phone's SMS code
		// was confirmed (chk_verfication_code). Without a signed-in passenger or a shop of that phone
		// the request is AccountApi's passenger password reset (J04), which is taken over here.
		final Api.Handler passengerReset = api.handler(UPDATE_PASSWD);
		api.add(UPDATE_PASSWD, r -> {
			Store.Shop s = st.shopByPhone(r.s("shopPhoneNum"));
			if (st.login(r) == null || s == null) {
				return passengerReset.handle(r);
			}
			if (!st.smsVerified.contains(s.phoneNum) || r.s("shopnewPasswd").isEmpty()) {
				return Api.result("error");
			}
			s.password = r.s("shopnewPasswd").toUpperCase();
			st.useSms(s.phoneNum);
			return Api.result("OK");
		});

		// MBmyShop: the shop's account (id, money, tatalIncome = all its customers paid), how many
		// payments and their total. Plain "error" when the shop is not the passenger's.
		api.add("/app/miaobi/getShopMoney.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, "login_error", "error");
			}
			double total = 0;
			for (Store.ShopOrder o : st.shopOrders) {
				total += o.shopId == s.id ? o.totalPay : 0;
			}
			total = Store.cents(total);
			return Json.write(Json.obj("Account", Json.obj("id", s.id, "money", s.money, "tatalIncome", total),
					"totalOrder", st.shopOrderCount(s), "totalMoney", total));
		});

		// MBmyShop: one page of the payments at the shop, newest first, each with its customer.
		// {"Result":"OK","shopOrderList":[...]}; "no_data" past the last.
		api.add("/app/miaobi/getMyShopOrderList.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.shopOrders.size() - 1; i >= 0; i--) {
				Store.ShopOrder o = st.shopOrders.get(i);
				if (o.shopId == s.id) {
					Store.Passenger c = st.passenger(o.passengerId);
					rows.add(Json.obj("id", o.id, "passenger", Json.obj("name", c.name, "phoneNum", c.phoneNum),
							"createTimeStr", o.createTime, "totalPay", o.totalPay, "mbCoinPay", (double) o.mbCoinPay,
							"payPrice", o.payPrice));
				}
			}
			return MallApi.shopOrderPage(r, rows);
		});

		// MBmyShop (POST shopId, shopName): renames the shop. {"Result":"OK"}.
		api.add("/app/miaobi/saveShopName.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			if (r.s("shopName").isEmpty()) {
				return Api.result("error");
			}
			s.name = r.s("shopName");
			return Api.result("OK");
		});

		// MBmyShopDetail (POST shopId and one of): status 2 asks for listing (from 1, with an
		// address and a share in some category) and 1 takes the shop off (from 3); category1..4 a
		// share 0 <= x < 1 (0: the shop takes none there) and shopAddr (at most 50 characters)
		// change only while the shop is not listed (1). {"Result":"OK"}; "error" else.
		api.add("/app/miaobi/updateShop.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			if (r.p("status") != null) {
				boolean shares = false;
				for (Double rate : s.rates) {
					shares |= rate != null;
				}
				if (r.s("status").equals("2") && s.status == 1 && !s.address.isEmpty() && shares) {
					s.status = 2;
				} else if (r.s("status").equals("1") && s.status == Store.SHOP_LISTED) {
					s.status = 1;
				} else {
					return Api.result("error");
				}
				return Api.result("OK");
			}
			if (s.status != 1) {
				return Api.result("error");
			}
			for (int i = 1; i <= 4; i++) {
				if (r.p("category" + i) != null) {
					double rate;
					try {
						rate = Double.parseDouble(r.s("category" + i));
					} catch (NumberFormatException e) {
						return Api.result("error");
					}
					if (rate < 0 || rate >= 1) {
						return Api.result("error");
					}
					s.rates[i - 1] = rate > 0 ? rate : null;
					return Api.result("OK");
				}
			}
			String address = r.s("shopAddr");
			if (address.isEmpty() || address.length() > 50) {
				return Api.result("error");
			}
			s.address = address;
			return Api.result("OK");
		});

		// MBshopPicDesc (POST shopId, content): a text entry at the end of the shop's description,
		// while the shop is not listed. {"Result":"OK"}.
		api.add("/app/miaobi/saveShopDescription.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			if (s.status != 1 || r.s("content").isEmpty()) {
				return Api.result("error");
			}
			describe(st, s, null, r.s("content"));
			return Api.result("OK");
		});

		// MBshopPicDesc (POST strbase64 = a picture in Base64, URL-encoded once more by the app,
		// shopId): a picture entry at the end of the shop's description, while the shop is not
		// listed. {"Result":"OK","Msg":<its path>}.
		api.add("/app/miaobi/uploadPic.faces", r -> {
			Store.Shop s = mine(st, r, "shopId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			byte[] picture = ProfileApi.picture(r);
			if (s.status != 1 || picture == null) {
				return Api.result("error");
			}
			String path = "/upload/shop/" + s.id + "_" + (st.pictures.size() + 1) + ".png";
			st.pictures.put(path, picture);
			describe(st, s, path, null);
			return ProfileApi.uploaded(path);
		});

		// MBshopPicDesc (POST descIds: ids joined by ","): deletes those entries, all of the
		// passenger's shop, while it is not listed. {"Result":"OK"}.
		api.add("/app/miaobi/deleteShopDescription.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return Api.result("login_error");
			}
			List<Store.ShopDescription> gone = new ArrayList<Store.ShopDescription>();
			for (String id : r.s("descIds").split(",")) {
				Store.ShopDescription found = null;
				for (Store.ShopDescription d : st.shopDescriptions) {
					found = id.trim().equals(String.valueOf(d.id)) ? d : found;
				}
				if (found == null || st.shop(found.shopId).merchantId != p.id || st.shop(found.shopId).status != 1) {
					return Api.result("error");
				}
				gone.add(found);
			}
			st.shopDescriptions.removeAll(gone);
			return Api.result("OK");
		});

		// MBshopWidthdraw: the account the shop's withdrawals are paid to,
		// {"Result":"OK","withdraw":{"withdrawAcount":...}}; "no_data" before the first withdrawal.
		api.add("/app/miaobi/getAccountWithdraw.faces", r -> {
			Store.Shop s = mine(st, r, "accountId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			String account = s.withdrawAccount;
			return account == null ? Api.result("no_data")
					: Json.write(Json.obj("Result", "OK", "withdraw", Json.obj("withdrawAcount", account)));
		});

		// MBshopWidthdraw (accountId, withdrawAccount, withdrawPrice in yuan): takes the amount from
		// the shop's money to be paid to the account, which the first withdrawal fixes.
		// {"Result":"OK"}; "error" for an amount above the money or another account.
		api.add("/app/miaobi/saveShopWithdraw.faces", r -> {
			Store.Shop s = mine(st, r, "accountId");
			if (s == null) {
				return refusal(st, r, Api.result("login_error"), Api.result("error"));
			}
			double amount = WalletApi.amount(r.s("withdrawPrice"));
			String account = r.s("withdrawAccount");
			if (amount <= 0 || amount > s.money || account.isEmpty()
					|| s.withdrawAccount != null && !s.withdrawAccount.equals(account)) {
				return Api.result("error");
			}
			s.money = Store.cents(s.money - amount);
			s.withdrawAccount = account;
			Store.ShopWithdraw w = new Store.ShopWithdraw();
			w.shopId = s.id;
			w.amount = amount;
			w.account = account;
			w.overage = s.money;
			st.shopWithdraws.add(w);
			return Api.result("OK");
		});

		// MBshopWithdrawList: one page of the shop's withdrawals, newest first, as account
		// movements (a JSON array); "no_data" past the last.
		api.add("/app/miaobi/getShopWithdrawList.faces", r -> {
			Store.Shop s = mine(st, r, "accountId");
			if (s == null) {
				return refusal(st, r, "login_error", "error");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.shopWithdraws.size() - 1; i >= 0; i--) {
				Store.ShopWithdraw w = st.shopWithdraws.get(i);
				if (w.shopId == s.id) {
					rows.add(Json.obj("operate", "提现", "outlay", w.amount, "overage", w.overage, "remark",
							"提现至" + w.account, "createTime", w.createTime));
				}
			}
			return WalletApi.page(r, rows);
		});

		// The operator approves a shop's listing (2 申请上架待审核 -> 3 已上架).
		api.add("/stub/shop/approve", r -> {
			Store.Shop s = st.shop(r.id("shopId"));
			if (s == null || s.status != 2) {
				return Api.Reply.text(409, "the shop has not asked for listing");
			}
			s.status = Store.SHOP_LISTED;
			return Json.write(MallApi.shop(st, s));
		});
	}

	/** The passenger's app is the shop's from now on: {"Result":"OK","shop":{...}}. */
	private static String signIn(Store st, Store.Passenger p, Store.Shop s) {
		s.merchantId = p.id;
		return Json.write(Json.obj("Result", "OK", "shop", MallApi.shop(st, s)));
	}

	/** The shop of the request's parameter idName when the signed-in passenger is signed in as it, else null. */
	private static Store.Shop mine(Store st, Api.Request r, String idName) {
		Store.Passenger p = st.login(r);
		Store.Shop s = r.s(idName).matches("\\d{1,9}") ? st.shop(Integer.parseInt(r.s(idName))) : null;
		return p != null && s != null && s.merchantId == p.id ? s : null;
	}

	/** Why mine() gave no shop: loginError when the passenger is not signed in, notYours when the shop is not theirs. */
	private static Object refusal(Store st, Api.Request r, Object loginError, Object notYours) {
		return st.login(r) == null ? loginError : notYours;
	}

	/** A new entry at the end of the shop's description. */
	private static void describe(Store st, Store.Shop s, String picPath, String content) {
		Store.ShopDescription d = new Store.ShopDescription();
		d.id = Store.nextId(st.shopDescriptions, o -> o.id);
		d.shopId = s.id;
		d.picPath = picPath;
		d.descContent = content;
		st.shopDescriptions.add(d);
	}
}
