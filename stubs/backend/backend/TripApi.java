// Backend stand-in: the company's trip API (pushing an order to drivers, tip and price while waiting, cancel, the trip's state and price, boarding, the track, paying, rating, sharing).
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Routes of J25–J28: OrderWaitingActivity, OrderUpdatePriceActivity, OrderGetOnActivity,
 * NoGetOnReasonActivity, WallectPayWayActivity's order payment, EvaluationAddActivity,
 * OrderDetailActivity and its fee page. The driver's side moves an order through StubApi; the
 * listener here keeps the driver's position and the track: at the boarding point once arrived
 * or boarded, at the destination when the trip ends.
 */
public class TripApi {

	public static void register(Api api) {
		final Store st = api.store;

		st.orderListeners.add((event, o) -> {
			Store.Driver d = st.driver(o.driverId);
			if (d == null) {
				return;
			}
			if ("arrive".equals(event)) {
				moveDriver(d, o.startLat, o.startLng);
			} else if ("finish".equals(event)) {
				if (o.endAddr != null) {
					moveDriver(d, o.endLat, o.endLng);
				}
				o.track.add(new double[] { d.lat, d.lng });
			}
		});

		// PushOrderTask: the order is offered to the driver of driverPhoneNum. An order its driver
		// gave back (司机改派) is waiting again from its first new push. "ok"; "error" when the order
		// is not the passenger's or not waiting, or the driver is unknown or busy.
		api.add("/taxi_passenger/pushOrderToDriver.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			Store.Driver d = st.driverByPhone(r.s("driverPhoneNum"));
			boolean waiting = o != null && (o.status == Store.DRIVER_CANCEL || o.waiting());
			if (!waiting || d == null || d.orderId != 0) {
				return "error";
			}
			if (o.status == Store.DRIVER_CANCEL) {
				o.status = Store.UNFINISHED;
				o.driverId = 0;
			}
			o.pushedTo.add(d.id);
			return "ok";
		});

		// UpdatePriceNewOrderTask: the tip (yuan, 0 takes it back) of an order still waiting. "ok".
		api.add("/taxi_passenger/updateOrderTip.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			double tip = OrderApi.number(r.s("tip"));
			if (o == null || !o.waiting() || !(tip >= 0)) {
				return "error";
			}
			o.tip = tip;
			return "ok";
		});

		// UpdatePriceOrderTask: a waiting order's price, never below the one it has, and its tip. "ok".
		api.add("/taxi_passenger/update_price_order.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			double price = OrderApi.number(r.s("price"));
			double tip = OrderApi.number(r.s("tip"));
			if (o == null || !o.waiting() || !(price >= o.price - 0.005) || !(tip >= 0)) {
				return "error";
			}
			o.price = price;
			o.tip = tip;
			return "ok";
		});

		// CancelOrderTask: the passenger cancels, with a reason, an order not yet under way. "ok".
		api.add("/taxi_passenger/cancel_order.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			if (o == null || !o.cancellable()) {
				return "error";
			}
			o.status = Store.CANCEL;
			o.cancelReason = r.s("reason");
			st.freeDriver(o);
			return "ok";
		});

		// OrderWaitingActivity's poll, OrderGetOnActivity, OrderDetailActivity: the order as the
		// TaxiOrder entity reads it.
		api.add("/taxi_passenger/orderDetail.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			return o == null ? "error" : Json.write(order(st, o));
		});

		// CountOrderPriceTask (orderId; no account): the order's status and driver, and once under
		// way the metres driven and the fare so far; "error" for an unknown order.
		api.add("/taxi_passenger/count_order_price.faces", r -> {
			Store.Order o = st.order(r.id("orderId"));
			if (o == null) {
				return "error";
			}
			Map<String, Object> out = Json.obj("orderStatus", String.valueOf(o.status));
			Store.Driver d = st.driver(o.driverId);
			if (d != null) {
				out.put("driver", driver(st, d));
			}
			if (o.status == Store.GETON || o.status == Store.DRIVING_SERVICE_START) {
				double metres = driven(o, d);
				out.put("distance", String.valueOf(Math.round(metres)));
				out.put("price", OrderApi.money(running(st, o, metres)));
			} else if (o.status == Store.FINISHED) {
				out.put("price", OrderApi.money(o.fare));
			}
			return Json.write(out);
		});

		// GetOnOrderTask: the passenger is in the car (代驾: the driving has begun). "ok".
		api.add("/taxi_passenger/confirm_get_on.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			Store.Driver d = o == null ? null : st.driver(o.driverId);
			if (d == null || (o.status != Store.UNFINISHED && o.status != Store.ARRIVE_APPOINTMENT)) {
				return "error";
			}
			o.status = "d".equals(o.type) ? Store.DRIVING_SERVICE_START : Store.GETON;
			o.getOnTime = System.currentTimeMillis();
			moveDriver(d, o.startLat, o.startLng);
			o.track.add(new double[] { d.lat, d.lng });
			return "ok";
		});

		// OrderDetailActivity (orderId): the driver's track from boarding, {"code":"1","driverGpsList":
		// [{"Longi","Lati"}]} (empty before boarding); {"code":"0"} for an unknown order.
		api.add("/taxi_passenger/taxOrderGPS.faces", r -> {
			Store.Order o = st.order(r.id("orderId"));
			if (o == null) {
				return Json.write(Json.obj("code", "0"));
			}
			List<Object> points = new ArrayList<Object>();
			for (double[] pt : o.track) {
				points.add(Json.obj("Longi", String.valueOf(pt[1]), "Lati", String.valueOf(pt[0])));
			}
			return Json.write(Json.obj("code", "1", "driverGpsList", points));
		});

		// ShowHtml from OrderGetOnActivity and OrderDetailActivity: the order's fee details.
		api.add("/app/showOrderPrice.faces", r -> {
			Store.Order o = st.order(r.id("orderId"));
			return o == null ? Api.Reply.missing("订单不存在") : feePage(st, o);
		});

		// PayOrderTask (taxi_price): pays a finished trip once, by wallet (M, taken from the
		// balance), Alipay (A, already paid) or cash to the driver (C). The amount is the fare and
		// tip, or what the taxi's meter showed. Each yuan paid earns a point. "ok"; "error" when
		// refused (not due, a wrong amount, too little balance). The route is shared with
		// HistoryApi's carpool payment (registered before this): other payModels go to it.
		final Api.Handler carpoolPay = api.handler(ORDER_PAY);
		api.add(ORDER_PAY, r -> carpoolPay != null && !"taxi_price".equals(r.s("payModel")) ? carpoolPay.handle(r) : pay(st, r));

		// EvaluationAddTask: the passenger rates the driver of their finished trip once, 1 to 5. "ok".
		api.add("/taxi_passenger/comment_driver.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			if (o == null || o.status != Store.FINISHED || o.commentRank != 0 || !r.s("score").matches("[1-5]")) {
				return "error";
			}
			o.commentRank = Integer.parseInt(r.s("score"));
			return "ok";
		});

		// OrderDetailActivity after the share chooser: sharing a paid trip the first time gives
		// sys shareChargeRadio of what was paid back as coupon money. "ok".
		api.add("/taxi_passenger/shareCharge.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			Store.Order o = own(st, p, r);
			if (o == null || o.payTime == 0 || o.shareTime != null) {
				return "error";
			}
			double charge = Store.cents(o.payPrice * OrderApi.number(st.sys.get("shareChargeRadio")));
			if (charge > 0) {
				st.moveCoupon(p, charge, "获得", "分享用车记录返佣");
			}
			o.shareTime = Store.now();
			return "ok";
		});
	}

	static final String ORDER_PAY = "/taxi_passenger/order_pay.faces";

	static Object pay(Store st, Api.Request r) {
		Store.Passenger p = st.login(r);
		if (p == null || p.forbidden) {
			return Api.refusal(p);
		}
		Store.Order o = own(st, p, r);
		double amount = OrderApi.number(r.s("payPrice"));
		String payType = r.s("payType");
		if (o == null || !"taxi_price".equals(r.s("payModel")) || o.status != Store.FINISHED || o.payTime != 0
				|| !payType.matches("[MAC]") || !(amount > 0)
				|| (!"c".equals(o.type) && Math.abs(amount - (o.fare + o.tip)) > 0.005)
				|| ("M".equals(payType) && p.balance < amount - 0.005)) {
			return "error";
		}
		String what = typeName(o.type) + "车费";
		if ("M".equals(payType)) {
			st.moveBalance(p, -amount, Store.PAY, what);
		}
		st.movePoints(p, (int) amount, "订单消费", what + OrderApi.money(amount) + "元");
		o.payType = payType;
		o.payPrice = Store.cents(amount);
		o.payTime = System.currentTimeMillis();
		return "ok";
	}

	/** An order as the TaxiOrder entity reads it (orderDetail, and lists of orders). */
	public static Map<String, Object> order(Store st, Store.Order o) {
		Map<String, Object> m = Json.obj("id", o.id, "lati", String.valueOf(o.startLat), "longti", String.valueOf(o.startLng),
				"addr", o.startAddr);
		if (o.endAddr != null) {
			m.put("endLati", String.valueOf(o.endLat));
			m.put("endLongti", String.valueOf(o.endLng));
			m.put("destination", o.endAddr);
		}
		Store.Driver d = st.driver(o.driverId);
		if (d != null) {
			m.put("driver3", driver(st, d));
		}
		m.put("createTimeStr", Store.minute(o.createTime));
		m.put("status", String.valueOf(o.status));
		m.put("price", o.price);
		m.put("tips", o.tip);
		if (o.payTime != 0) {
			m.put("payPrice", o.payPrice);
			m.put("payType", o.payType);
		} else if (o.status == Store.FINISHED) {
			m.put("payPrice", o.fare);
		}
		if (o.useTime != null) {
			m.put("useTimeStr", o.useTime);
		}
		m.put("type", o.type);
		if (o.shareTime != null) {
			m.put("shareTimeStr", o.shareTime);
		}
		if (o.payTime != 0) {
			m.put("payTimeStr", Store.minute(o.payTime));
		}
		if (o.commentRank != 0) {
			m.put("fromPassengerCommentRank", o.commentRank);
		}
		Store.Passenger p = st.passenger(o.passengerId);
		if (p != null) {
			m.put("passengerName", p.name);
			m.put("passengerPhoneNum", o.passengerTel != null && !o.passengerTel.isEmpty() ? o.passengerTel : p.phoneNum);
		}
		return m;
	}

	/** A driver as the Driver entity reads it (the app's gender is true for a woman). */
	public static Map<String, Object> driver(Store st, Store.Driver d) {
		Store.CarType t = st.carType(d.carTypeId);
		return Json.obj("driverId", d.id, "carNumber", d.carNumber, "Latitude", d.lat, "longitude", d.lng,
				"phoneNum", d.phoneNum, "realName", d.realName, "goodCount", d.goodCount, "score", d.score,
				"gender", !d.gender, "jialing", d.drivingYears, "carTypeId", d.carTypeId, "sucOrderCount", d.sucOrderCount,
				"carTypeName", t == null ? "" : t.name, "brandName", d.brandName);
	}

	/** Metres along the track and on to where the driver is now. */
	static double driven(Store.Order o, Store.Driver d) {
		double metres = 0;
		for (int i = 1; i < o.track.size(); i++) {
			metres += HomeApi.metres(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i)[0], o.track.get(i)[1]);
		}
		if (d != null && !o.track.isEmpty()) {
			double[] last = o.track.get(o.track.size() - 1);
			metres += HomeApi.metres(last[0], last[1], d.lat, d.lng);
		}
		return metres;
	}

	/** The fare so far of a trip under way: its car type's fare for the metres and minutes since boarding. */
	static double running(Store st, Store.Order o, double metres) {
		Store.CarType t = st.carType(o.carTypeId);
		double minutes = (System.currentTimeMillis() - o.getOnTime) / 60000.0;
		return t == null ? 0 : OrderApi.fare(t, metres / 1000, minutes, new Date());
	}

	static Api.Reply feePage(Store st, Store.Order o) {
		Store.CarType t = st.carType(o.carTypeId);
		StringBuilder rows = new StringBuilder();
		row(rows, "订单号", String.valueOf(o.id));
		row(rows, "车型", t == null ? typeName(o.type) : t.name);
		if (t != null) {
			row(rows, "计价", "起步价" + OrderApi.money(t.bcBasePrice) + "元（含" + OrderApi.money(t.baseKm) + "公里），超出每公里"
					+ OrderApi.money(t.bcKmPrice) + "元，每分钟" + OrderApi.money(t.minutePrice) + "元");
		}
		if (o.status == Store.FINISHED) {
			row(rows, "车费", OrderApi.money(o.fare) + "元");
			row(rows, "小费", OrderApi.money(o.tip) + "元");
			row(rows, "合计", OrderApi.money(o.fare + o.tip) + "元");
			if (o.payTime != 0) {
				row(rows, "已付", OrderApi.money(o.payPrice) + "元（" + payName(o.payType) + "）");
			}
		} else if (o.status == Store.GETON || o.status == Store.DRIVING_SERVICE_START) {
			double metres = driven(o, st.driver(o.driverId));
			row(rows, "已行驶", OrderApi.money(metres / 1000) + "公里，"
					+ (System.currentTimeMillis() - o.getOnTime) / 60000 + "分钟");
			row(rows, "当前车费", OrderApi.money(running(st, o, metres)) + "元");
			row(rows, "小费", OrderApi.money(o.tip) + "元");
		} else {
			row(rows, "预估车费", OrderApi.money(o.price) + "元");
			row(rows, "小费", OrderApi.money(o.tip) + "元");
		}
		return Api.Reply.page("费用明细", "<table>" + rows + "</table>");
	}

	private static void row(StringBuilder sb, String name, String value) {
		sb.append("<tr><td>").append(name).append("</td><td>").append(value).append("</td></tr>");
	}

	static String typeName(String type) {
		return "c".equals(type) ? "出租车" : "d".equals(type) ? "代驾" : "p".equals(type) ? "拼车" : "专车";
	}

	static String payName(String payType) {
		return "A".equals(payType) ? "支付宝" : "C".equals(payType) ? "现金" : "钱包";
	}

	static void moveDriver(Store.Driver d, double lat, double lng) {
		d.lat = lat;
		d.lng = lng;
	}

	/** The passenger's own order of the request's orderId, or null. */
	static Store.Order own(Store st, Store.Passenger p, Api.Request r) {
		Store.Order o = st.order(r.id("orderId"));
		return o != null && o.passengerId == p.id ? o : null;
	}
}
