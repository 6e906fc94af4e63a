// Backend stand-in: the company's API for a passenger's order history, carpools (拼车) and wedding cars (婚车).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Routes of J29–J31: MyOrderHistoryListActivity (and HomeActivity's look at the last order),
 * OrderPincheListActivity, OrderPinCheDetail with the carpool payment of order_pay.faces, and
 * MarriageActivity. Every route first checks phoneNum and password ("login_error").
 */
public class HistoryApi {

	public static void register(Api api) {
		final Store st = api.store;

		// The passenger's orders, newest first, as TaxiOrder reads them (TripApi.order): page
		// curPage (from 1) of pageSize rows, or all of them without pageSize; "no_data" when the
		// page is empty.
		api.add("/taxi_passenger/history_orders.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			List<Store.Order> mine = new ArrayList<Store.Order>();
			for (Store.Order o : st.orders) {
				if (o.passengerId == p.id) {
					mine.add(o);
				}
			}
			Collections.sort(mine, new Comparator<Store.Order>() {
				@Override
				public int compare(Store.Order a, Store.Order b) {
					return a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id;
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (Store.Order o : page(mine, r)) {
				out.add(TripApi.order(st, o));
			}
			return out.isEmpty() ? "no_data" : Json.write(out);
		});

		// {"data": [carpool, ...]} (OrderPinche): dataType "all" gives the carpools not yet gone,
		// nearest start first when the app sends its position (longtitude, latitude), else the
		// soonest; "my" those the passenger took seats on, latest start first. Paged as above.
		api.add("/taxi_passenger/orderPinCheList.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			final boolean mine = r.s("dataType").equals("my");
			if (!mine && !r.s("dataType").equals("all")) {
				return "error";
			}
			final double lat = OrderApi.number(r.s("latitude")), lng = OrderApi.number(r.s("longtitude"));
			List<Store.Carpool> list = new ArrayList<Store.Carpool>();
			for (Store.Carpool c : st.carpools) {
				if (mine ? lastSeat(st, p, c) != null : !gone(c)) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<Store.Carpool>() {
				@Override
				public int compare(Store.Carpool a, Store.Carpool b) {
					if (mine) {
						return b.startTime.compareTo(a.startTime);
					}
					if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
						return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
					}
					return a.startTime.compareTo(b.startTime);
				}
			});
			List<Object> data = new ArrayList<Object>();
			for (Store.Carpool c : page(list, r)) {
				data.add(carpool(st, c));
			}
			return data.isEmpty() ? "no_data" : Json.write(Json.obj("data", data));
		});

		// OrderPinCheDetail: the carpool under "order" (absent for an unknown id); hadJoin while
		// the passenger holds seats on it; the coupon money that joining would take off
		// (beforeDerateFee); what cancelling the held seats would give back (canRefundPrice); the
		// held seats, else the last cancelled ones, under "orderPinchePassenger".
		api.add("/taxi_passenger/orderPinCheDetail.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			Store.Carpool c = carpool(st, r.s("orderId"));
			Map<String, Object> out = Json.obj();
			if (c != null) {
				Store.PincheSeat s = lastSeat(st, p, c);
				boolean holds = held(s);
				out.put("hadJoin", holds);
				out.put("beforeDerateFee", holds ? 0 : derate(st, p, c));
				out.put("canRefundPrice", holds ? refundable(c, s) : 0);
				if (s != null) {
					out.put("orderPinchePassenger", Json.obj("id", s.id, "peopleCount", s.peopleCount, "status", s.status,
							"refundPassengerPrice", s.refundPrice));
				}
				out.put("order", carpool(st, c));
			}
			return Json.write(out);
		});

		// Gives held seats up before the carpool leaves, paid by wallet or Alipay: the money goes
		// back (to the wallet when paid from it). "error" for seats not held or not refundable.
		api.add("/taxi_passenger/cancelPinche.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			Store.PincheSeat s = null;
			for (Store.PincheSeat x : st.pincheSeats) {
				if (String.valueOf(x.id).equals(r.s("orderPinchePassengerId")) && x.passengerId == p.id) {
					s = x;
				}
			}
			double refund = !held(s) ? 0 : refundable(carpool(st, String.valueOf(s.carpoolId)), s);
			if (refund <= 0) {
				return "error";
			}
			s.status = "C";
			s.refundPrice = refund;
			if (s.payType.equals("M")) {
				st.moveBalance(p, refund, "退款", "拼车退款");
			}
			return "ok";
		});

		// PayOrderTask from the cashier (WallectPayWayActivity) with payModel order_pinche_price:
		// takes curPeopleCount seats on carpool orderId, paid payPrice = the seats' price (all
		// seats: the chartered price) less beforeDerateFee from the coupon money; payType M takes
		// it from the balance, A (Alipay, already paid) and C (cash to the driver) are recorded.
		// TripApi registers this path after it and hands every payModel but taxi_price on here.
		api.add("/taxi_passenger/order_pay.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Carpool c = carpool(st, r.s("orderId"));
			double n = OrderApi.number(r.s("curPeopleCount"));
			double derate = r.s("beforeDerateFee").isEmpty() ? 0 : OrderApi.number(r.s("beforeDerateFee"));
			String payType = r.s("payType");
			if (!r.s("payModel").equals("order_pinche_price") || c == null || gone(c) || held(lastSeat(st, p, c))
					|| !(n >= 1 && n == Math.rint(n) && n <= c.peopleCount - taken(st, c)) || !payType.matches("[MAC]")
					|| !(derate >= 0 && derate <= derate(st, p, c))) {
				return "error";
			}
			double amount = Store.cents((n == c.peopleCount ? c.charteredPrice : c.price * n) - derate);
			if (!(Math.abs(OrderApi.number(r.s("payPrice")) - amount) < 0.05) || (payType.equals("M") && p.balance < amount)) {
				return "error";
			}
			if (payType.equals("M")) {
				st.moveBalance(p, -amount, Store.PAY, "拼车费用");
			}
			if (derate > 0) {
				st.moveCoupon(p, -derate, "使用", "拼车费用抵扣");
			}
			Store.PincheSeat s = new Store.PincheSeat();
			s.id = Store.nextId(st.pincheSeats, x -> x.id);
			s.carpoolId = c.id;
			s.passengerId = p.id;
			s.peopleCount = (int) n;
			s.payType = payType;
			s.payPrice = amount;
			st.pincheSeats.add(s);
			return "ok";
		});

		// MarriageActivity: the wedding-car catalogue (Brand, CarModel, MarriageCompany).
		api.add("/taxi_passenger/getMarriageCarInfo.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			List<Object> brands = new ArrayList<Object>(), models = new ArrayList<Object>(), companies = new ArrayList<Object>();
			for (Store.WeddingItem w : st.weddingBrands) {
				brands.add(Json.obj("id", w.id, "name", w.name));
			}
			for (Store.WeddingItem w : st.weddingModels) {
				models.add(Json.obj("id", w.id, "brandId", w.brandId, "name", w.name));
			}
			for (Store.WeddingItem w : st.weddingCompanies) {
				companies.add(Json.obj("id", w.id, "name", w.name));
			}
			return Json.write(Json.obj("brandList", brands, "carModelList", models, "marriageCompanyList", companies));
		});

		// MarriageActivity once Alipay took the deposit (payType A): keeps the booking. The deposit
		// must be sys marryPrice per car; a model of the brand, one of the app's eight colours
		// (CommEnum.ColorInt 1-8), a time to come and both places are needed; the company is
		// optional ("null" when none was chosen). "ok", else "error".
		api.add("/taxi_passenger/saveMarriageUseCarOrder.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.WeddingItem brand = item(st.weddingBrands, r.s("brandId"));
			Store.WeddingItem model = item(st.weddingModels, r.s("carModelId"));
			String company = r.s("selectMarriageCompanyId");
			boolean noCompany = company.isEmpty() || company.equals("null");
			double num = OrderApi.number(r.s("num"));
			double color = OrderApi.number(r.s("colorId"));
			Date when = OrderApi.time(r.s("reserveTime"));
			if (!r.s("payType").equals("A") || brand == null || model == null || model.brandId != brand.id
					|| !(color >= 1 && color <= 8 && color == Math.rint(color)) || !(num >= 1 && num == Math.rint(num))
					|| (!noCompany && item(st.weddingCompanies, company) == null) || when == null || when.before(new Date())
					|| Math.abs(OrderApi.number(r.s("bargainMoney")) - num * OrderApi.number(st.sys.get("marryPrice"))) > 0.001
					|| r.s("startAddress").isEmpty() || r.s("endAddress").isEmpty()
					|| !OrderApi.place(r.s("startLati"), r.s("startLongi")) || !OrderApi.place(r.s("endLati"), r.s("endLongi"))) {
				return "error";
			}
			Store.MarriageOrder o = new Store.MarriageOrder();
			o.id = st.marriageOrders.size() + 1;
			o.passengerId = p.id;
			o.reserveTime = r.s("reserveTime");
			o.brandId = brand.id;
			o.carModelId = model.id;
			o.colorId = (int) color;
			o.num = (int) num;
			o.companyId = noCompany ? 0 : Integer.parseInt(company);
			o.bargainMoney = OrderApi.number(r.s("bargainMoney"));
			o.payType = r.s("payType");
			o.startAddr = r.s("startAddress");
			o.startLat = OrderApi.number(r.s("startLati"));
			o.startLng = OrderApi.number(r.s("startLongi"));
			o.endAddr = r.s("endAddress");
			o.endLat = OrderApi.number(r.s("endLati"));
			o.endLng = OrderApi.number(r.s("endLongi"));
			st.marriageOrders.add(o);
			return "ok";
		});
	}

	/** Page curPage (from 1) of pageSize rows; the whole list without pageSize; none for a wrong page. */
	static <T> List<T> page(List<T> all, Api.Request r) {
		if (r.s("pageSize").isEmpty()) {
			return all;
		}
		double page = r.s("curPage").isEmpty() ? 1 : OrderApi.number(r.s("curPage"));
		double size = OrderApi.number(r.s("pageSize"));
		if (!(page >= 1 && size >= 1)) {
			return new ArrayList<T>();
		}
		int from = (int) Math.min(all.size(), (page - 1) * size);
		return all.subList(from, (int) Math.min(all.size(), from + size));
	}

	/** A carpool as OrderPinche reads it: joinCount is the seats held. */
	static Map<String, Object> carpool(Store st, Store.Carpool c) {
		Store.Driver d = st.driver(c.driverId);
		Store.CarType t = st.carType(d.carTypeId);
		return Json.obj("id", c.id, "driver", TripApi.driver(st, d), "carTypeName", t == null ? "" : t.name, "startTime", c.startTime,
				"startAddr", c.startAddr, "endAddr", c.endAddr, "peopleCount", c.peopleCount, "joinCount", taken(st, c),
				"price", c.price, "charteredPrice", c.charteredPrice);
	}

	static Store.Carpool carpool(Store st, String id) {
		for (Store.Carpool c : st.carpools) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** Its start has come. */
	static boolean gone(Store.Carpool c) {
		Date start = OrderApi.time(c.startTime);
		return start == null || !start.after(new Date());
	}

	static int taken(Store st, Store.Carpool c) {
		int n = 0;
		for (Store.PincheSeat s : st.pincheSeats) {
			if (s.carpoolId == c.id && held(s)) {
				n += s.peopleCount;
			}
		}
		return n;
	}

	/** The passenger's last seats on the carpool (held or cancelled), or null. */
	static Store.PincheSeat lastSeat(Store st, Store.Passenger p, Store.Carpool c) {
		Store.PincheSeat last = null;
		for (Store.PincheSeat s : st.pincheSeats) {
			if (s.carpoolId == c.id && s.passengerId == p.id) {
				last = s;
			}
		}
		return last;
	}

	/** The seats are held (not cancelled). */
	static boolean held(Store.PincheSeat s) {
		return s != null && s.status.equals("A");
	}

	/** The coupon money that joining takes off: sys pincheDerate at most, and no more than the passenger has. */
	static double derate(Store st, Store.Passenger p, Store.Carpool c) {
		return Store.cents(Math.max(0, Math.min(Math.min(p.coupon, OrderApi.number(st.sys.get("pincheDerate"))), c.price)));
	}

	/** What cancelling gives back: the price paid, while the carpool has not left and it was not paid in cash. */
	static double refundable(Store.Carpool c, Store.PincheSeat s) {
		return gone(c) || s.payType.equals("C") ? 0 : s.payPrice;
	}

	static Store.WeddingItem item(List<Store.WeddingItem> items, String id) {
		for (Store.WeddingItem w : items) {
			if (String.valueOf(w.id).equals(id)) {
				return w;
			}
		}
		return null;
	}

	/** Degrees apart, scaled for the latitude: enough to rank places by distance. */
	static double distance(Store.Carpool c, double lat, double lng) {
		return Math.hypot(c.startLat - lat, (c.startLng - lng) * Math.cos(Math.toRadians(lat)));
	}
}
