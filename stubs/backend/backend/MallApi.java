// Backend stand-in: the company's mall API for customers (喵币商城: categories, adverts, shops, paying a shop in coins, scores).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Routes of J60–J64: MBHome, MBCategory, MBshopDetail, MbshopPay, MBshopOrderList,
 * MBpassengerScore. Every request names its passenger by phoneNum and password; a wrong pair
 * is refused with "login_error" in the answer's form (plain, or as Result of a JSON object).
 */
public class MallApi {

	public static void register(Api api) {
		final Store st = api.store;

		// The seeded pictures of adverts and descriptions (served with the uploads under /upload/).
		for (String section : new String[] { "shopAdvert", "shopDescription" }) {
			for (Map<String, String> row : st.rows(section)) {
				if (!Store.orEmpty(row.get("picPath")).isEmpty()) {
					st.pictures.put(row.get("picPath"), png(row.get("picColor")));
				}
			}
		}

		// MBHome: the categories by id, a JSON array; "no_data" when there are none.
		api.add("/app/miaobi/getProductCategoryList.faces", r -> {
			if (st.login(r) == null) {
				return "login_error";
			}
			List<Object> out = new ArrayList<Object>();
			for (Store.ProductCategory c : st.productCategories) {
				out.add(category(c));
			}
			return out.isEmpty() ? "no_data" : Json.write(out);
		});

		// MBHome: the adverts of listed shops, a JSON array; "no_data" when there are none.
		api.add("/app/miaobi/getShopAdvertList.faces", r -> {
			if (st.login(r) == null) {
				return "login_error";
			}
			List<Object> out = new ArrayList<Object>();
			for (Store.ShopAdvert a : st.shopAdverts) {
				Store.Shop s = st.shop(a.shopId);
				if (s != null && s.status == Store.SHOP_LISTED) {
					out.add(Json.obj("id", a.id, "adType", a.adType, "picPath", a.picPath, "shopId", a.shopId,
							"productCategory", category(productCategory(st, a.categoryId))));
				}
			}
			return out.isEmpty() ? "no_data" : Json.write(out);
		});

		// MBCategory: one page (curPage from 1, pageSize) of the listed shops of the city (all
		// cities when none is given) that take the category, with their distance in metres from
		// latitude/longtitude, sorted by sortType: distance (also when none), score or order_count
		// (highest first, then nearest). {"Result":"OK","shopList":[...]}; "no_data" past the last;
		// "error" for an unknown category or without a position.
		api.add("/app/miaobi/getShopListForCategory.faces", r -> {
			if (st.login(r) == null) {
				return Api.result("login_error");
			}
			final double[] at = HomeApi.position(r.s("latitude"), r.s("longtitude"));
			if (at == null) {
				return Api.result("error");
			}
			Store.ProductCategory c = productCategory(st, r.id("categoryId"));
			if (c == null) {
				return Api.result("error");
			}
			String city = StartApi.cityName(r.s("city"));
			List<Store.Shop> found = new ArrayList<Store.Shop>();
			for (Store.Shop s : st.shops) {
				if (s.status == Store.SHOP_LISTED && rate(s, c.id) != null
						&& (city.isEmpty() || StartApi.cityName(s.city).equals(city))) {
					found.add(s);
				}
			}
			final String sort = r.s("sortType");
			Collections.sort(found, new Comparator<Store.Shop>() {
				@Override
				public int compare(Store.Shop a, Store.Shop b) {
					int by = sort.equals("score") ? st.shopScore(b) - st.shopScore(a)
							: sort.equals("order_count") ? st.shopOrderCount(b) - st.shopOrderCount(a) : 0;
					return by != 0 ? by : Double.compare(HomeApi.metres(at[0], at[1], a.lat, a.lng), HomeApi.metres(at[0], at[1], b.lat, b.lng));
				}
			});
			List<Object> rows = new ArrayList<Object>();
			for (Store.Shop s : r.page(found)) {
				Map<String, Object> shop = shop(st, s);
				shop.put("distance", (double) Math.round(HomeApi.metres(at[0], at[1], s.lat, s.lng)));
				rows.add(shop);
			}
			return rows.isEmpty() ? Api.result("no_data") : Json.write(Json.obj("Result", "OK", "shopList", rows));
		});

		// MBshopDetail, MBHome (the merchant's own shop): {"Result":"OK","shop":{...}}; "no_data"
		// for an unknown shop.
		api.add("/app/miaobi/getShop.faces", r -> {
			if (st.login(r) == null) {
				return Api.result("login_error");
			}
			int id = r.id("shopId");
			if (id < 0) {
				return Api.result("error");
			}
			Store.Shop s = st.shop(id);
			return s == null ? Api.result("no_data") : Json.write(Json.obj("Result", "OK", "shop", shop(st, s)));
		});

		// MBshopDetail: the shop's description entries in order, a JSON array; "no_data" when none.
		api.add("/app/miaobi/getShopDescriptionList.faces", r -> {
			if (st.login(r) == null) {
				return "login_error";
			}
			List<Object> out = new ArrayList<Object>();
			for (Store.ShopDescription d : st.shopDescriptions) {
				if (r.s("shopId").equals(String.valueOf(d.shopId))) {
					out.add(description(d));
				}
			}
			return out.isEmpty() ? "no_data" : Json.write(out);
		});

		// MBpassengerScore: the shop's first description entry with a picture; "no_data" when none.
		api.add("/app/miaobi/getShopFirstPic.faces", r -> {
			if (st.login(r) == null) {
				return "login_error";
			}
			for (Store.ShopDescription d : st.shopDescriptions) {
				if (r.s("shopId").equals(String.valueOf(d.shopId)) && d.picPath != null) {
					return Json.write(description(d));
				}
			}
			return "no_data";
		});

		// MbshopPay (SavePassengerFormTask, POST shopId, categoryId, totalPay, mbCoinPay, payPrice,
		// payType): a payment at a listed shop. Coins pay at most the shop's share of the total in
		// that category, and no more than the passenger holds; the rest (payPrice) comes from the
		// wallet (M) or was paid by Alipay (A). The coins and the wallet money leave the passenger,
		// the total goes to the shop and the order is kept. "ok"; "error" when any of this fails.
		api.add("/app/miaobi/saveShopOrder.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Shop s = st.shop(r.id("shopId"));
			int categoryId = r.s("categoryId").matches("\\d+") ? Integer.parseInt(r.s("categoryId")) : 0;
			Double rate = s == null ? null : rate(s, categoryId);
			double total = WalletApi.amount(r.s("totalPay"));
			double cash = WalletApi.amount(r.s("payPrice"));
			int coins = r.s("mbCoinPay").matches("\\d{1,9}") ? Integer.parseInt(r.s("mbCoinPay")) : -1;
			String type = r.s("payType");
			if (s == null || s.status != Store.SHOP_LISTED || total <= 0 || cash < 0 || coins < 0
					|| coins > p.coins || coins > Math.floor(total * (rate == null ? 0 : rate) + 1e-9)
					|| Math.abs(coins + cash - total) > 0.005 || !(type.equals("M") || type.equals("A"))
					|| type.equals("M") && cash > p.balance) {
				return "error";
			}
			p.coins -= coins;
			if (type.equals("M") && cash > 0) {
				st.moveBalance(p, -cash, Store.PAY, s.name + "消费");
			}
			Store.ShopOrder o = new Store.ShopOrder();
			o.id = st.shopOrders.isEmpty() ? 1 : st.shopOrders.get(st.shopOrders.size() - 1).id + 1;
			o.passengerId = p.id;
			o.shopId = s.id;
			o.categoryId = categoryId;
			o.totalPay = Store.cents(total);
			o.mbCoinPay = coins;
			o.payPrice = Store.cents(cash);
			o.payType = type;
			st.shopOrders.add(o);
			s.money = Store.cents(s.money + o.totalPay);
			return "ok";
		});

		// MBshopOrderList: one page of the passenger's shop orders, newest first, each with its shop.
		// {"Result":"OK","shopOrderList":[...]}; "no_data" past the last.
		api.add("/app/miaobi/getShopOrderList.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return Api.result("login_error");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = st.shopOrders.size() - 1; i >= 0; i--) {
				Store.ShopOrder o = st.shopOrders.get(i);
				if (o.passengerId == p.id) {
					rows.add(Json.obj("id", o.id, "shop", shop(st, st.shop(o.shopId)), "createTimeStr", o.createTime,
							"totalPay", o.totalPay, "mbCoinPay", (double) o.mbCoinPay, "payPrice", o.payPrice,
							"passengerScore", o.passengerScore));
				}
			}
			return shopOrderPage(r, rows);
		});

		// MBpassengerScore (POST shopOrderId, score 1..5): the passenger rates a shop order of theirs
		// once; the shop's score is the mean of its orders' scores. {"Result":"OK"}; "error" else.
		api.add("/app/miaobi/savePassengerScore.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return Api.result("login_error");
			}
			Store.ShopOrder o = null;
			for (Store.ShopOrder x : st.shopOrders) {
				if (r.s("shopOrderId").equals(String.valueOf(x.id)) && x.passengerId == p.id) {
					o = x;
				}
			}
			if (o == null || o.passengerScore > 0 || !r.s("score").matches("[1-5]")) {
				return Api.result("error");
			}
			o.passengerScore = Integer.parseInt(r.s("score"));
			return Api.result("OK");
		});
	}

	/** The page the request asks for of shop orders: {"Result":"OK","shopOrderList":[...]}; "no_data" past the last. */
	static String shopOrderPage(Api.Request r, List<?> rows) {
		List<?> page = r.page(rows);
		return page.isEmpty() ? Api.result("no_data") : Json.write(Json.obj("Result", "OK", "shopOrderList", page));
	}

	static Store.ProductCategory productCategory(Store st, int id) {
		for (Store.ProductCategory c : st.productCategories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	static Map<String, Object> category(Store.ProductCategory c) {
		return c == null ? null : Json.obj("id", c.id, "name", c.name);
	}

	/** The shop's coin share in category 1..4, null when it takes none or there is no such category. */
	static Double rate(Store.Shop s, int categoryId) {
		return categoryId >= 1 && categoryId <= 4 ? s.rates[categoryId - 1] : null;
	}

	/** A shop as the Shop entity reads it (its rates only in the categories it takes). */
	static Map<String, Object> shop(Store st, Store.Shop s) {
		Map<String, Object> out = Json.obj("id", s.id, "phoneNum", s.phoneNum, "name", s.name, "address", s.address,
				"lati", String.valueOf(s.lat), "longti", String.valueOf(s.lng));
		for (int i = 0; i < 4; i++) {
			if (s.rates[i] != null) {
				out.put("category" + (i + 1), s.rates[i]);
			}
		}
		out.put("orderCount", st.shopOrderCount(s));
		out.put("score", st.shopScore(s));
		out.put("status", s.status);
		return out;
	}

	static Map<String, Object> description(Store.ShopDescription d) {
		Map<String, Object> out = Json.obj("id", d.id);
		if (d.picPath != null) {
			out.put("picPath", d.picPath);
		}
		if (d.descContent != null) {
			out.put("descContent", d.descContent);
		}
		return out;
	}

	/** A plain picture of one colour (RRGGBB). */
	static byte[] png(String rgb) {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
