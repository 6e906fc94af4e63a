// Backend stand-in: the company's order-placing API (fare estimates, new orders, voice uploads).
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Routes of J20–J24: OrderComfirmActivity, OrderComfirmTaxi, OrderVoiceActivity, DrivingServiceComfirmActivity. */
public class OrderApi {

	public static void register(Api api) {
		final Store st = api.store;

		// CountPriceTask reads "price,coupon,beforeDerateFee,peakPeriodMultiple" and
		// CountDrivingPriceTask "price,coupon" of the same answer, so it always carries all four:
		// the fare of the car type for the distance (km) and minutes sent, at the order time
		// (ordertime, else now), times the peak multiple (0 outside peak hours), less the
		// campaign's derate and then the passenger's coupon money; price is what is left.
		api.add("/taxi_passenger/count_price_coupon.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			Store.CarType t = carType(st, r.s("carTypeId"), r.s("orderType"));
			Date when = r.s("ordertime").isEmpty() ? new Date() : time(r.s("ordertime"));
			double km = number(r.s("distance"));
			double minutes = r.s("minuteTime").isEmpty() ? 0 : number(r.s("minuteTime"));
			if (t == null || when == null || !(km >= 0) || !(minutes >= 0)) {
				return "error";
			}
			double peak = peakMultiple(st, when);
			double fare = fare(t, km, minutes, when) * (peak > 0 ? peak : 1);
			double derate = Math.min(fare, derate(st, p, t.orderType, when));
			double coupon = Math.min(fare - derate, p.coupon);
			return money(fare - derate - coupon) + "," + money(coupon) + "," + money(derate) + "," + money(peak);
		});

		// NewOrderTask: "ok,<orderId>"; "notPayOrder,<orderId>,<status>" while an earlier order is
		// under way or finished and unpaid (a reservation not yet done blocks nothing);
		// "login_error", "forbidden", or "error" for a wrong order.
		api.add("/taxi_passenger/newOrder.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			String type = r.s("type");
			Store.CarType t = carType(st, r.s("carTypeId"), type);
			boolean hasEnd = !r.s("endAddr").isEmpty();
			Date useTime = r.s("useTime").isEmpty() ? null : time(r.s("useTime"));
			if (t == null || !type.matches("[bcd]") || r.s("startAddr").isEmpty() || !place(r.s("startLati"), r.s("startLongti"))
					|| (hasEnd && !place(r.s("endLati"), r.s("endLongti")))
					|| (!r.s("price").isEmpty() && !(number(r.s("price")) >= 0))
					|| (!r.s("useTime").isEmpty() && (useTime == null || useTime.before(new Date())))
					|| (!r.s("voicePath").isEmpty() && !st.voices.containsKey(r.s("voicePath")))
					|| (!r.s("requestDriverId").isEmpty() && st.driver((int) number(r.s("requestDriverId"))) == null)) {
				return "error";
			}
			for (Store.Order o : st.orders) {
				boolean open = o.status != Store.CANCEL && (o.status == Store.FINISHED ? o.payTime == 0 : o.useTime == null);
				if (o.passengerId == p.id && open) {
					return "notPayOrder," + o.id + "," + o.status;
				}
			}
			Store.Order o = new Store.Order();
			o.id = st.nextOrderId();
			o.passengerId = p.id;
			o.type = type;
			o.carTypeId = t.id;
			o.startAddr = r.s("startAddr");
			o.startLat = number(r.s("startLati"));
			o.startLng = number(r.s("startLongti"));
			if (hasEnd) {
				o.endAddr = r.s("endAddr");
				o.endLat = number(r.s("endLati"));
				o.endLng = number(r.s("endLongti"));
			}
			o.price = r.s("price").isEmpty() ? 0 : number(r.s("price"));
			o.useTime = useTime == null ? null : r.s("useTime");
			o.voicePath = r.p("voicePath");
			o.passengerTel = r.p("passengerTel");
			o.city = r.p("city");
			o.requestDriverId = r.s("requestDriverId").isEmpty() ? 0 : (int) number(r.s("requestDriverId"));
			st.orders.add(o);
			return "ok," + o.id;
		});

		// TaskUploadVoice (tel, password, voice_value = the recording in Base64): "ok@<id>"; the
		// app then names the file "<id>.amr" (a voice order's voicePath). "error" if refused.
		api.add("/taxi_passenger/uploadVoice.faces", r -> {
			Store.Passenger p = st.passengerByLogin(r.s("tel"), r.s("password"));
			byte[] voice;
			try {
				voice = Base64.getMimeDecoder().decode(r.s("voice_value"));
			} catch (IllegalArgumentException e) {
				voice = new byte[0];
			}
			if (p == null || voice.length == 0) {
				return "error";
			}
			String id = p.id + "_" + (st.voices.size() + 1);
			st.voices.put(id + ".amr", voice);
			return "ok@" + id;
		});
	}

	/** The car type of the id that serves the order type; without an id, the city's first one of that type. */
	static Store.CarType carType(Store st, String id, String orderType) {
		for (Store.CarType t : st.carTypes) {
			if (t.orderType.equals(orderType) && (id.isEmpty() || id.equals(String.valueOf(t.id)))) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Base price, each km past the base distance, each minute, and at night (nightStart to
	 * nightEnd) the night price on every km.
	 */
	static double fare(Store.CarType t, double km, double minutes, Date when) {
		double fare = t.bcBasePrice + Math.max(0, km - t.baseKm) * t.bcKmPrice + minutes * t.minutePrice;
		return within(t.nightStart + "-" + t.nightEnd, when) ? fare + km * t.nightPrice : fare;
	}

	/** sys peakMultiple when the time falls in one of sys peakHours ("HH:mm-HH:mm,..."), else 0. */
	static double peakMultiple(Store st, Date when) {
		String hours = st.sys.get("peakHours");
		if (hours != null) {
			for (String span : hours.split(",")) {
				if (within(span.trim(), when)) {
					return number(st.sys.get("peakMultiple"));
				}
			}
		}
		return 0;
	}

	/**
	 * The 专车 campaign: sys derateRent off each of the passenger's first derateRentPerDay orders of
	 * a day (an order's day is its reservation's, else the day it was placed).
	 */
	static double derate(Store st, Store.Passenger p, String orderType, Date when) {
		if (!"b".equals(orderType) || st.sys.get("derateRent") == null) {
			return 0;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		int placed = 0;
		for (Store.Order o : st.orders) {
			Date at = o.useTime != null ? time(o.useTime) : new Date(o.createTime);
			if (o.passengerId == p.id && "b".equals(o.type) && o.status != Store.CANCEL && day.format(when).equals(day.format(at))) {
				placed++;
			}
		}
		return placed < number(st.sys.get("derateRentPerDay")) ? number(st.sys.get("derateRent")) : 0;
	}

	/** Whether the time of day falls in "HH:mm-HH:mm" (a span past midnight wraps). */
	static boolean within(String span, Date when) {
		String[] ends = span.split("-");
		Calendar c = Calendar.getInstance();
		c.setTime(when);
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int from = minutes(ends[0]), to = minutes(ends[1]);
		return from <= to ? now >= from && now < to : now >= from || now < to;
	}

	static int minutes(String hhmm) {
		String[] f = hhmm.trim().split(":");
		return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
	}

	/** "yyyy-MM-dd HH:mm", or null. */
	static Date time(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setLenient(false);
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A position: two numbers, the latitude within ±90 and the longitude within ±180. */
	static boolean place(String lat, String lng) {
		return Math.abs(number(lat)) <= 90 && Math.abs(number(lng)) <= 180;
	}

	/** The number, or NaN. */
	static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException | NullPointerException e) {
			return Double.NaN;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}
}
