// Backend stand-in: the company's API behind the home screen (nearby cars, advert, service notice, VIP and service departments, system messages).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Routes of J10–J15: HomeActivity, MessageListActivity, VipInfoActivity, ApplyVipActivity and their pickers. */
public class HomeApi {

	/** How far from the asked point a free car is listed, in metres. */
	static final double CAR_RADIUS = 5000;

	public static void register(Api api) {
		final Store st = api.store;

		// GetCarListTask (HomeActivity, OrderWaitingActivity): free drivers of the order type (and car
		// type) within CAR_RADIUS of latitude/longtitude, nearest first, distance in metres from there;
		// "count" is how many car types of that order type the city (the device's) offers, 0 = not served.
		api.add("/taxi_passenger/online_drivers_list_android.faces", r -> {
			double[] at = position(r.s("latitude"), r.s("longtitude"));
			if (at == null) {
				return "error";
			}
			String type = r.s("orderType");
			String carTypeId = r.s("carTypeId");
			final Map<Store.Driver, Double> distance = new java.util.HashMap<Store.Driver, Double>();
			List<Store.Driver> near = new ArrayList<Store.Driver>();
			for (Store.Driver d : st.drivers) {
				Store.CarType t = st.carType(d.carTypeId);
				double m = metres(at[0], at[1], d.lat, d.lng);
				if (d.orderId == 0 && t != null && (type.isEmpty() || type.equals(t.orderType))
						&& (carTypeId.isEmpty() || carTypeId.equals(String.valueOf(t.id))) && m <= CAR_RADIUS) {
					near.add(d);
					distance.put(d, m);
				}
			}
			Collections.sort(near, new Comparator<Store.Driver>() {
				@Override
				public int compare(Store.Driver a, Store.Driver b) {
					return Double.compare(distance.get(a), distance.get(b));
				}
			});
			List<Object> data = new ArrayList<Object>();
			for (Store.Driver d : near) {
				Map<String, Object> car = TripApi.driver(st, d);
				car.put("distance", (double) Math.round(distance.get(d)));
				data.add(car);
			}
			String city = StartApi.cityName(r.s("city"));
			int count = 0;
			for (Store.CarType t : st.carTypes) {
				if (!city.isEmpty() && StartApi.serves(t, city) && (type.isEmpty() || type.equals(t.orderType))) {
					count++;
				}
			}
			return Json.write(Json.obj("count", count, "data", data));
		});

		// GetAdvertTask: the newest advert (the last of the seed's), its link made absolute; "no_data" if none.
		api.add("/taxi_passenger/getReleaseAD.faces", r -> {
			List<Map<String, String>> ads = st.rows("advert");
			if (ads.isEmpty()) {
				return "no_data";
			}
			Map<String, String> ad = ads.get(ads.size() - 1);
			String link = ad.get("AdHttp");
			return Json.write(Json.obj("AdName", ad.get("AdName"), "AdContent", ad.get("AdContent"),
					"AdVersion", ad.get("AdVersion"), "AdType", ad.get("AdType"),
					"AdHttp", link.startsWith("/") ? r.base() + link : link));
		});

		// HomeActivity's 10 s poll: whether the service is closed, and the notice.
		api.add("/taxi_passenger/getClosePassenger.faces", r -> Json.write(Json.obj("closePassenger",
				st.sys.get("closePassenger"), "closePassengerMsg", st.sys.get("closePassengerMsg"))));

		// HomeActivity, VipInfoActivity: "notVip", or the membership dates; "driver" when the
		// passenger's phone is also a driver's.
		api.add("/taxi_passenger/myVipInfo.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			if (!p.vip) {
				return "notVip";
			}
			Map<String, Object> out = Json.obj("startDateStr", p.vipStart, "endDateStr", p.vipEnd);
			if (st.driverByPhone(p.phoneNum) != null) {
				out.put("driver", true);
			}
			return Json.write(out);
		});

		// VipInfoActivity: the passengers this one invited (level 1) and those they invited (level 2).
		api.add("/taxi_passenger/getPassengerLevel.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			Set<Integer> invited = new LinkedHashSet<Integer>();
			for (Store.Passenger o : st.passengers) {
				if (o.invitedBy == p.id) {
					invited.add(o.id);
				}
			}
			return Json.write(levels(st, invited, 2));
		});

		// ApplyVipActivity (GetPassengerJsonTask): the fee, the years it buys and the coupon given on joining.
		api.add("/taxi_passenger/vipInfo.faces", r -> {
			if (st.login(r) == null) {
				return "login_error";
			}
			return Json.write(Json.obj("vipPrice", st.sys.get("vipPrice"), "yearNum", st.sys.get("vipYearNum"),
					"donationCouponPrice", st.sys.get("vipDonationCouponPrice")));
		});

		// ApplyVipActivity (SavePassengerFormTask), after the fee is paid: the passenger becomes a member of the chosen open
		// department of the city for yearNum years from today, and gets the joining coupon. "ok".
		api.add("/taxi_passenger/updateAcountBecomeVipPrepare.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			Store.Department d = openDepartment(st, r.s("city"), r.s("department"));
			if (p.vip || r.s("name").isEmpty() || d == null || !sameAmount(r.s("payPrice"), st.sys.get("vipPrice"))) {
				return "error";
			}
			String[] term = term(st.sys.get("vipYearNum"));
			p.vip = true;
			p.vipName = r.s("name");
			p.vipDepartment = d.name;
			p.vipStart = term[0];
			p.vipEnd = term[1];
			st.moveCoupon(p, Double.parseDouble(st.sys.get("vipDonationCouponPrice")), "获赠", "开通会员赠送");
			return "ok";
		});

		// SelectCity: the names of the cities served (by car types or service departments).
		api.add("/taxi_passenger/getCity.faces", r -> {
			Set<String> cities = new LinkedHashSet<String>();
			for (Store.CarType t : st.carTypes) {
				if (!t.city.isEmpty()) {
					cities.add(t.city);
				}
			}
			for (Store.Department d : st.departments) {
				cities.add(d.city);
			}
			return Json.write(cities);
		});

		// SelectBusinessDepartment: the open service departments of the city; "no_data" if none.
		api.add("/taxi_passenger/getBusinessDepartment.faces", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Store.Department d : st.departments) {
				if (openIn(d, r.s("city"))) {
					out.add(Json.obj("name", d.name));
				}
			}
			return out.isEmpty() ? "no_data" : Json.write(out);
		});

		// ActivityBusiness (GetPassengerJsonTask): the department the passenger runs or applied for;
		// else whether a member may apply, with the division, how long it runs and the fee.
		api.add("/taxi_passenger/getPassengerDepart.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			for (Store.Department d : st.departments) {
				if (d.ownerId == p.id) {
					return Json.write(Json.obj("department", Json.obj("id", d.id, "name", d.name, "city", d.city,
							"startDateStr", d.startDate, "endDateStr", d.endDate, "statusName", d.status)));
				}
			}
			return Json.write(Json.obj("canApply", p.vip, "canApplyResult", p.vip ? "" : "您还不是会员，会员才能申请服务部",
					"businessName", st.sys.get("businessName"), "validDate", st.sys.get("departmentValidYears") + "年",
					"price", Double.parseDouble(st.sys.get("departmentPrice"))));
		});

		// ActivityBusiness (SavePassengerFormTask): a member applies to run a department of the
		// city, with both sides of the ID card (Base64 pictures) and the fee paid (0 for a driver).
		// The department waits for review (审核中). "ok".
		api.add("/taxi_passenger/saveBusinessDepartment.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			String fee = st.driverByPhone(p.phoneNum) != null ? "0" : st.sys.get("departmentPrice");
			for (Store.Department d : st.departments) {
				if (d.ownerId == p.id) {
					return "error";
				}
			}
			if (!p.vip || r.s("name").isEmpty() || r.s("province").isEmpty() || r.s("city").isEmpty()
					|| !picture(r.s("pic1base64")) || !picture(r.s("pic2base64")) || !sameAmount(r.s("payPrice"), fee)) {
				return "error";
			}
			Store.Department d = new Store.Department();
			d.id = Store.nextId(st.departments, o -> o.id);
			d.name = r.s("name") + "服务部";
			d.province = r.s("province");
			d.city = r.s("city");
			d.ownerId = p.id;
			d.realName = r.s("name");
			d.status = "审核中";
			String[] term = term(st.sys.get("departmentValidYears"));
			d.startDate = term[0];
			d.endDate = term[1];
			d.payPrice = Double.parseDouble(fee);
			st.departments.add(d);
			return "ok";
		});

		// ActivityBusiness (GetDartmentLevelTask): the department's members (level 1: who joined
		// through it) and those they invited (level 2).
		api.add("/taxi_passenger/getDartmentLevel.faces", r -> {
			Store.Department d = null;
			for (Store.Department o : st.departments) {
				if (r.s("departmentId").equals(String.valueOf(o.id))) {
					d = o;
				}
			}
			if (d == null) {
				return "error";
			}
			Set<Integer> members = new LinkedHashSet<Integer>();
			for (Store.Passenger o : st.passengers) {
				if (o.vip && o.vipDepartment.equals(d.name)) {
					members.add(o.id);
				}
			}
			return Json.write(levels(st, members, 1));
		});

		// HomeActivity's badge: how many of the passenger's messages are unread (a number).
		api.add("/taxi_passenger/getNoReadMsgCount.faces", r -> {
			Store.Passenger p = st.passenger(r.id("passengerId"));
			return String.valueOf(p == null ? 0 : unread(st, p).size());
		});

		// MessageListActivity: one page (curPage from 1, pageSize) of the unread messages, newest
		// first, as the Msg entity reads them; "no_data" past the last.
		api.add("/taxi_passenger/getMessageList.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			List<Store.Message> unread = unread(st, p);
			Collections.reverse(unread);
			List<Object> out = new ArrayList<Object>();
			for (Store.Message m : unread) {
				out.add(Json.obj("id", m.id, "title", m.title, "createTime", m.createTime));
			}
			return WalletApi.page(r, out);
		});

		// MessageListActivity: marks the message msgId read, or all of the passenger's when none is given. "ok".
		api.add("/taxi_passenger/readMessage.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null) {
				return "login_error";
			}
			if (r.p("msgId") == null) {
				for (Store.Message m : unread(st, p)) {
					p.readMessages.add(m.id);
				}
				return "ok";
			}
			Store.Message m = message(st, r.id("msgId"));
			if (m == null || (m.passengerId != 0 && m.passengerId != p.id)) {
				return "error";
			}
			p.readMessages.add(m.id);
			return "ok";
		});

		// ShowHtml opened from the message list: the message as a page.
		api.add("/taxi_passenger/msgShow.faces", r -> {
			Store.Message m = message(st, r.id("msgId"));
			return m == null ? Api.Reply.missing("消息不存在") : Api.Reply.page(m.title, "<p>" + m.createTime + "</p>" + m.html);
		});
	}

	static final String OPEN = "已开通";

	/**
	 * Levels as the PassengerList entity reads them: level 1 is the given passengers, each next
	 * level those whom the previous one invited, down to level depth; a member's time is when the
	 * account was made.
	 */
	static List<Object> levels(Store st, Set<Integer> first, int depth) {
		List<Object> out = new ArrayList<Object>();
		Set<Integer> level = first;
		for (int n = 1; n <= depth; n++) {
			Set<Integer> next = new LinkedHashSet<Integer>();
			List<Object> members = new ArrayList<Object>();
			for (Store.Passenger o : st.passengers) {
				if (level.contains(o.id)) {
					members.add(Json.obj("name", WalletApi.shownName(o), "time", o.registerDate));
				}
				if (level.contains(o.invitedBy)) {
					next.add(o.id);
				}
			}
			out.add(Json.obj("levelNum", n, "count", members.size(), "passengerList", members));
			level = next;
		}
		return out;
	}

	/** A picture the app sent: some bytes in Base64. */
	static boolean picture(String base64) {
		try {
			return java.util.Base64.getDecoder().decode(base64).length > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The open department of that name in the city, or null. */
	static Store.Department openDepartment(Store st, String city, String name) {
		for (Store.Department d : st.departments) {
			if (openIn(d, city) && d.name.equals(name)) {
				return d;
			}
		}
		return null;
	}

	/** The department is open and in the city. */
	static boolean openIn(Store.Department d, String city) {
		return OPEN.equals(d.status) && StartApi.cityName(d.city).equals(StartApi.cityName(city));
	}

	/** From today for the years: the first and the last day, yyyy-MM-dd. */
	static String[] term(String years) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String start = day.format(c.getTime());
		c.add(Calendar.YEAR, Integer.parseInt(years));
		c.add(Calendar.DAY_OF_MONTH, -1);
		return new String[] { start, day.format(c.getTime()) };
	}

	/** A position the app sent, {lat, lng}; null when either is no number. */
	static double[] position(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The passenger's messages (to them or to all) not yet read, oldest first. */
	static List<Store.Message> unread(Store st, Store.Passenger p) {
		List<Store.Message> out = new ArrayList<Store.Message>();
		for (Store.Message m : st.messages) {
			if ((m.passengerId == 0 || m.passengerId == p.id) && !p.readMessages.contains(m.id)) {
				out.add(m);
			}
		}
		return out;
	}

	static Store.Message message(Store st, int id) {
		for (Store.Message m : st.messages) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	static boolean sameAmount(String a, String b) {
		return Math.abs(OrderApi.number(a) - OrderApi.number(b)) < 0.005;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
