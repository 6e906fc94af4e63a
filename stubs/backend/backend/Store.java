// Backend stand-in: the company's database and SMS gateway, as state in memory seeded from seed.txt.
package backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * All state of the stand-in. Plain public fields: area files read and change them directly
 * (under the lock that {@link Api} holds while a handler runs). Seed sections that no model
 * here reads stay in {@link #seed} for the area that needs them.
 */
public class Store {

	public static class Passenger {
		public int id;
		public String phoneNum;
		/** As the app sends it: MD5 of the password, upper-case hex. */
		public String password;
		public String name = "";
		public String sex = "";
		public String age = "";
		public String iconPath = "";
		public String province = "";
		public String city = "";
		public boolean vip;
		/** Points (积分). */
		public int credits;
		/** Wallet balance in yuan (余额). */
		public double balance;
		/** This passenger's own code, which others give when they register. */
		public String invitationCode;
		/** Id of the passenger whose code was given at registration, 0 if none. */
		public int invitedBy;
		public boolean forbidden;
		/** Push binding (bindloginAcccount). */
		public String registrationId;
		public String deviceType;
		/** Membership dates (yyyy-MM-dd) while vip, and the service department chosen on joining. */
		public String vipStart = "";
		public String vipEnd = "";
		public String vipDepartment = "";
		/** The real name given on joining. */
		public String vipName = "";
		/** The day the account was made (yyyy-MM-dd). */
		public String registerDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		/** Ids of the system messages this passenger has read. */
		public final Set<Integer> readMessages = new HashSet<Integer>();
		/** Coupon money (优惠券, yuan) that takes part of a fare or is given on (giveCoupon). */
		public double coupon;
		/** Mall coins (喵币). */
		public int coins;
	}

	public static class CarType {
		public int id;
		public String name;
		/** The order type it serves: b 专车, p 拼车, c 出租车, d 代驾. */
		public String orderType;
		/** City it is offered in; "" = everywhere. */
		public String city;
		public double bcBasePrice;
		public double bcKmPrice;
		public double minutePrice;
		public double nightPrice;
		public String nightStart;
		public String nightEnd;
		public double baseKm;
		public String description;
	}

	public static class Driver {
		public int id;
		public String realName;
		public String phoneNum;
		public String carNumber;
		public String brandName;
		public int carTypeId;
		public double lat;
		public double lng;
		/** true = male. */
		public boolean gender;
		public int score;
		public int goodCount;
		public int sucOrderCount;
		/** The order the driver has taken and not ended, 0 if free. */
		public int orderId;
		/** Years of driving (驾龄). */
		public int drivingYears;
	}

	/** Order status values as the app's CommEnum.OrderStatus. */
	public static final int UNFINISHED = 0, FINISHED = 1, CANCEL = 2, DRIVING_SERVICE_START = 3, GETON = 4,
			ARRIVE_APPOINTMENT = 5, DRIVER_CANCEL = 6;

	public static class Order {
		public int id;
		public int passengerId;
		/** b 专车, p 拼车, c 出租车, d 代驾. */
		public String type;
		public int carTypeId;
		public int driverId;
		public int status = UNFINISHED;
		public String startAddr;
		public double startLat;
		public double startLng;
		public String endAddr;
		public double endLat;
		public double endLng;
		/** The fare the driver ended the trip with. */
		public double fare;
		public long createTime = System.currentTimeMillis();
		/** The estimate sent with the order (专车), yuan; 0 when none is sent. */
		public double price;
		/** A reservation's time, "yyyy-MM-dd HH:mm"; null for now. */
		public String useTime;
		/** The uploaded voice file ("<id>.amr") of a voice order; null if none. */
		public String voicePath;
		/** The contact phone given with the order (代驾); null if none. */
		public String passengerTel;
		public String city;
		/** The driver asked for (a tapped car), 0 if none. */
		public int requestDriverId;
		/** When the fare was paid (ms), 0 while unpaid. */
		public long payTime;
		// ---- the trip (TripApi)
		/** The tip (小费) added while waiting, yuan. */
		public double tip;
		/** Drivers the order was pushed to (pushOrderToDriver), in order. */
		public final Set<Integer> pushedTo = new java.util.LinkedHashSet<Integer>();
		/** The passenger's reason when they cancelled. */
		public String cancelReason;
		/** When the passenger got on (ms), 0 before. */
		public long getOnTime;
		/** The driver's track from boarding on: {lat, lng} points. */
		public final List<double[]> track = new ArrayList<double[]>();
		/** How it was paid: M wallet, A Alipay, C cash; and the amount paid. */
		public String payType;
		public double payPrice;
		/** The passenger's rating of the driver, 1-5; 0 while not rated. */
		public int commentRank;
		/** When the passenger shared the trip for the commission, null if not yet. */
		public String shareTime;

		/** Waiting for a driver. */
		public boolean waiting() {
			return status == UNFINISHED && driverId == 0;
		}

		/** Not under way yet: the passenger may still cancel it. */
		public boolean cancellable() {
			return status == UNFINISHED || status == ARRIVE_APPOINTMENT || status == DRIVER_CANCEL;
		}

		/** Finished or cancelled by either side. */
		public boolean ended() {
			return status == FINISHED || status == CANCEL || status == DRIVER_CANCEL;
		}
	}

	public static class Version {
		public String versionNo;
		public String introductions;
	}

	public static class Page {
		public int id;
		public String title;
		public String html;
	}

	/** A system message (我的消息) to one passenger, or to all when passengerId is 0; its body is HTML. */
	public static class Message {
		public int id;
		public int passengerId;
		public String title;
		public String html;
		public String createTime;
	}

	/** A service department (服务部) of a city: run by a passenger (ownerId) once approved. */
	public static class Department {
		public int id;
		public String name;
		public String province;
		public String city;
		public int ownerId;
		/** The owner's real name as given in the application. */
		public String realName;
		/** 审核中 (applied) or 已开通 (open). */
		public String status;
		public String startDate;
		public String endDate;
		public double payPrice;
	}

	/** A passenger's feedback (意见反馈), about one of their orders when orderId is above 0. */
	public static class Feedback {
		public int passengerId;
		public int orderId;
		public String content;
		public String createTime;
	}

	/** A chat message: through the XMPP server (from and to are account names "<phone>p"), or a copy the app backed up (saveMessage.faces). */
	public static class ChatMessage {
		public String from;
		public String to;
		public String body;
		/** Whether a logged-in session of the receiver got it (XMPP only). */
		public boolean delivered;
		public String createTime = now();
	}

	/** Told of each order event ("accept", "arrive", "finish", "cancel"); pushers hook in here. */
	public interface OrderListener {
		void orderEvent(String event, Order order);
	}

	public final Random random = new SecureRandom();
	/** The key that getSysParams hands out and the app signs SMS requests with. */
	public final String md5key;
	public final Map<String, List<Map<String, String>>> seed;
	public final Map<String, String> sys = new LinkedHashMap<String, String>();
	public final List<Passenger> passengers = new ArrayList<Passenger>();
	public final List<CarType> carTypes = new ArrayList<CarType>();
	public final List<Driver> drivers = new ArrayList<Driver>();
	public final List<Order> orders = new ArrayList<Order>();
	/** Oldest first; the last one is the newest release. */
	public final List<Version> versions = new ArrayList<Version>();
	public final List<Page> pages = new ArrayList<Page>();
	/** Oldest first. */
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Department> departments = new ArrayList<Department>();
	/** Feedback sent (feedback.faces), oldest first. */
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** Uploaded pictures (uploadPic.faces) by the path they are served at, "/upload/...". */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** The SMS gateway: the last code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Phones whose SMS code was confirmed (chk_verfication_code) for a password reset. */
	public final Set<String> smsVerified = new HashSet<String>();
	/** The image captcha: the last code drawn for each phone. */
	public final Map<String, String> captchas = new HashMap<String, String>();
	public final List<OrderListener> orderListeners = new ArrayList<OrderListener>();
	/** Each HTTP request that reached a handler: its User-Agent, method and URI, oldest first. */
	public final List<String> requestLines = new ArrayList<String>();
	/** Favourite drivers (收藏的司机, FavouriteApi): passenger id → driver ids in the order added; seed section favourite. */
	public final Map<Integer, Set<Integer>> favourites = new HashMap<Integer, Set<Integer>>();
	/** Chat messages through the XMPP server (XmppServer), oldest first; the customer-service desk reads its own here. */
	public final List<ChatMessage> chats = new ArrayList<ChatMessage>();
	/** Chat messages the app backed up (saveMessage.faces), oldest first. */
	public final List<ChatMessage> savedChats = new ArrayList<ChatMessage>();
	/** Uploaded voice recordings (uploadVoice.faces) by file name "<id>.amr". */
	public final Map<String, byte[]> voices = new HashMap<String, byte[]>();
	/** Money movements (WalletApi), oldest first: wallet, points, coupons; invoice requests; points cashed out. */
	public final List<AccountDetail> accountDetails = new ArrayList<AccountDetail>();
	public final List<PointsDetail> pointsDetails = new ArrayList<PointsDetail>();
	public final List<CouponDetail> couponDetails = new ArrayList<CouponDetail>();
	public final List<TaxRecord> taxRecords = new ArrayList<TaxRecord>();
	public final List<PointsExchange> pointsExchanges = new ArrayList<PointsExchange>();

	public Store(Map<String, List<Map<String, String>>> seed) {
		this.seed = seed;
		this.md5key = randomCode(16, "0123456789abcdef");
		for (Map<String, String> row : rows("sys")) {
			sys.put(row.get("key"), row.get("value"));
		}
		for (Map<String, String> row : rows("passenger")) {
			Passenger p = new Passenger();
			p.id = Integer.parseInt(row.get("id"));
			p.phoneNum = row.get("phoneNum");
			p.password = md5Upper(row.get("password"));
			p.name = row.get("name");
			p.sex = row.get("sex");
			p.age = row.get("age");
			p.vip = Boolean.parseBoolean(row.get("vip"));
			p.credits = Integer.parseInt(row.get("credits"));
			p.balance = Double.parseDouble(row.get("balance"));
			p.invitationCode = row.get("invitationCode");
			p.invitedBy = num(row.get("invitedBy"));
			p.vipStart = orEmpty(row.get("vipStart"));
			p.vipEnd = orEmpty(row.get("vipEnd"));
			p.vipDepartment = orEmpty(row.get("vipDepartment"));
			if (!orEmpty(row.get("registerDate")).isEmpty()) {
				p.registerDate = row.get("registerDate");
			}
			passengers.add(p);
		}
		for (Map<String, String> row : rows("carType")) {
			CarType t = new CarType();
			t.id = Integer.parseInt(row.get("id"));
			t.name = row.get("name");
			t.orderType = row.get("orderType");
			t.city = row.get("city");
			t.bcBasePrice = Double.parseDouble(row.get("bcBasePrice"));
			t.bcKmPrice = Double.parseDouble(row.get("bcKmPrice"));
			t.minutePrice = Double.parseDouble(row.get("minutePrice"));
			t.nightPrice = Double.parseDouble(row.get("nightPrice"));
			t.nightStart = row.get("nightStart");
			t.nightEnd = row.get("nightEnd");
			t.baseKm = Double.parseDouble(row.get("baseKm"));
			t.description = row.get("description");
			carTypes.add(t);
		}
		for (Map<String, String> row : rows("driver")) {
			Driver d = new Driver();
			d.id = Integer.parseInt(row.get("id"));
			d.realName = row.get("realName");
			d.phoneNum = row.get("phoneNum");
			d.carNumber = row.get("carNumber");
			d.brandName = row.get("brandName");
			d.carTypeId = Integer.parseInt(row.get("carTypeId"));
			d.lat = Double.parseDouble(row.get("lat"));
			d.lng = Double.parseDouble(row.get("lng"));
			d.gender = "男".equals(row.get("gender"));
			d.score = Integer.parseInt(row.get("score"));
			d.goodCount = Integer.parseInt(row.get("goodCount"));
			d.sucOrderCount = Integer.parseInt(row.get("sucOrderCount"));
			d.drivingYears = num(row.get("jialing"));
			drivers.add(d);
		}
		for (Map<String, String> row : rows("version")) {
			Version v = new Version();
			v.versionNo = row.get("versionNo");
			v.introductions = row.get("introductions");
			versions.add(v);
		}
		for (Map<String, String> row : rows("page")) {
			Page pg = new Page();
			pg.id = Integer.parseInt(row.get("id"));
			pg.title = row.get("title");
			pg.html = row.get("html");
			pages.add(pg);
		}
		for (Map<String, String> row : rows("message")) {
			Message m = new Message();
			m.id = Integer.parseInt(row.get("id"));
			m.passengerId = Integer.parseInt(row.get("passengerId"));
			m.title = row.get("title");
			m.createTime = row.get("createTime");
			m.html = row.get("html");
			messages.add(m);
		}
		for (Map<String, String> row : rows("department")) {
			Department d = new Department();
			d.id = Integer.parseInt(row.get("id"));
			d.name = row.get("name");
			d.province = row.get("province");
			d.city = row.get("city");
			d.ownerId = num(row.get("ownerId"));
			d.realName = row.get("realName");
			d.status = row.get("status");
			d.startDate = row.get("startDate");
			d.endDate = row.get("endDate");
			departments.add(d);
		}
		loadMoney();
		loadHistory();
		loadMall();
	}

	/** An optional number cell: 0 when absent or empty. */
	static int num(String cell) {
		return cell == null || cell.trim().isEmpty() ? 0 : Integer.parseInt(cell.trim());
	}

	static String orEmpty(String cell) {
		return cell == null ? "" : cell;
	}

	/** The rows of a seed section, each a map from the section's header names to cells. */
	public List<Map<String, String>> rows(String section) {
		List<Map<String, String>> r = seed.get(section);
		return r == null ? new ArrayList<Map<String, String>>() : r;
	}

	// ---- look-ups

	public Passenger passengerByPhone(String phoneNum) {
		for (Passenger p : passengers) {
			if (p.phoneNum.equals(phoneNum)) {
				return p;
			}
		}
		return null;
	}

	public Passenger passenger(int id) {
		for (Passenger p : passengers) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** The passenger whose phone and stored password (as the app keeps it) match, else null. */
	public Passenger passengerByLogin(String phoneNum, String password) {
		Passenger p = passengerByPhone(phoneNum);
		return p != null && p.password != null && p.password.equalsIgnoreCase(password) ? p : null;
	}

	/** The passenger a request names by phoneNum and password (as most routes do), else null. */
	public Passenger login(Api.Request r) {
		return passengerByLogin(r.s("phoneNum"), r.s("password"));
	}

	public CarType carType(int id) {
		for (CarType t : carTypes) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public Driver driver(int id) {
		for (Driver d : drivers) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	public Driver driverByPhone(String phoneNum) {
		for (Driver d : drivers) {
			if (d.phoneNum.equals(phoneNum)) {
				return d;
			}
		}
		return null;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	public Page page(int id) {
		for (Page p : pages) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** One more than the highest id of the items, 1 for none. */
	public static <T> int nextId(List<T> items, ToIntFunction<T> id) {
		int max = 0;
		for (T t : items) {
			max = Math.max(max, id.applyAsInt(t));
		}
		return max + 1;
	}

	public int nextPassengerId() {
		return nextId(passengers, p -> p.id);
	}

	public int nextOrderId() {
		return nextId(orders, o -> o.id);
	}

	/** The order's driver is free again (when still on it). */
	public void freeDriver(Order o) {
		Driver d = driver(o.driverId);
		if (d != null && d.orderId == o.id) {
			d.orderId = 0;
		}
	}

	public void fireOrder(String event, Order order) {
		for (OrderListener l : new ArrayList<OrderListener>(orderListeners)) {
			l.orderEvent(event, order);
		}
	}

	// ---- money (WalletApi): wallet, points, coupons, invoices

	/** Operates of wallet movements. */
	public static final String RECHARGE = "充值", RECHARGE_BONUS = "充值赠送", PAY = "支付";

	/** One movement of a wallet: income or outlay (the other null), and the balance after it. */
	public static class AccountDetail {
		public int passengerId;
		public String operate;
		public Double income;
		public Double outlay;
		public double overage;
		public String remark;
		public String createTime;
	}

	/** A change of points: value above 0 gained, below 0 spent. remark names the kind, operateDetail tells more. */
	public static class PointsDetail {
		public int passengerId;
		public int value;
		public String remark;
		public String operateDetail;
		public String createTime;
	}

	/** A change of coupon money: amount above 0 got (获得, 获赠), below 0 used or given (使用, 转赠). */
	public static class CouponDetail {
		public int passengerId;
		public double amount;
		public String operate;
		public String remark;
		public String createTime;
	}

	/** An invoice request: title, count and amount of each, total, where to post it; status 待开票 or 已寄出. */
	public static class TaxRecord {
		public int passengerId;
		public String taxTitle;
		public double totalPrice;
		public int num;
		public double price;
		public String contactor;
		public String contactMobile;
		public String address;
		public String status;
		public String createTime;
	}

	/** Points cashed out (changeIntegral) to an Alipay account. */
	public static class PointsExchange {
		public int passengerId;
		public int points;
		public String alipayAccount;
		public String username;
		public String createTime;
	}

	/** Changes the balance by amount (income above 0, outlay below 0) and records it. */
	public void moveBalance(Passenger p, double amount, String operate, String remark) {
		moveBalance(p, amount, operate, remark, now());
	}

	/** As above, recorded at the time given (the seed's movements). */
	private void moveBalance(Passenger p, double amount, String operate, String remark, String time) {
		p.balance = cents(p.balance + amount);
		AccountDetail d = new AccountDetail();
		d.passengerId = p.id;
		d.operate = operate;
		if (amount < 0) {
			d.outlay = cents(-amount);
		} else {
			d.income = cents(amount);
		}
		d.overage = p.balance;
		d.remark = remark;
		d.createTime = time;
		accountDetails.add(d);
	}

	/** Changes the points by value and records it. */
	public void movePoints(Passenger p, int value, String remark, String operateDetail) {
		p.credits += value;
		PointsDetail d = new PointsDetail();
		d.passengerId = p.id;
		d.value = value;
		d.remark = remark;
		d.operateDetail = operateDetail;
		d.createTime = now();
		pointsDetails.add(d);
	}

	/** Changes the coupon money by amount and records it. */
	public void moveCoupon(Passenger p, double amount, String operate, String remark) {
		p.coupon = cents(p.coupon + amount);
		CouponDetail d = new CouponDetail();
		d.passengerId = p.id;
		d.amount = cents(amount);
		d.operate = operate;
		d.remark = remark;
		d.createTime = now();
		couponDetails.add(d);
	}

	/** What the passenger may still invoice: the money recharged (not the bonus), less the invoices asked for. */
	public double invoiceable(Passenger p) {
		double sum = 0;
		for (AccountDetail d : accountDetails) {
			if (d.passengerId == p.id && RECHARGE.equals(d.operate) && d.income != null) {
				sum += d.income;
			}
		}
		for (TaxRecord t : taxRecords) {
			if (t.passengerId == p.id) {
				sum -= t.totalPrice;
			}
		}
		return cents(sum);
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** The time "yyyy-MM-dd HH:mm". */
	public static String minute(long millis) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ROOT).format(new java.util.Date(millis));
	}

	public static double cents(double yuan) {
		return Math.round(yuan * 100) / 100.0;
	}

	/**
	 * Seed sections money (coupon money and coins per passenger), accountDetail, pointsDetail,
	 * couponDetail (signed amounts, oldest first; a wallet's rows lead up to its seeded balance)
	 * and taxRecord.
	 */
	private void loadMoney() {
		for (Map<String, String> row : rows("money")) {
			Passenger p = passenger(Integer.parseInt(row.get("passengerId")));
			p.coupon = Double.parseDouble(row.get("coupon"));
			p.coins = Integer.parseInt(row.get("coins"));
		}
		Set<Integer> started = new HashSet<Integer>();
		for (Map<String, String> row : rows("accountDetail")) {
			Passenger p = passenger(Integer.parseInt(row.get("passengerId")));
			if (started.add(p.id)) {
				double start = p.balance;
				for (Map<String, String> other : rows("accountDetail")) {
					if (other.get("passengerId").equals(row.get("passengerId"))) {
						start -= Double.parseDouble(other.get("amount"));
					}
				}
				p.balance = cents(start);
			}
			moveBalance(p, Double.parseDouble(row.get("amount")), row.get("operate"), row.get("remark"), row.get("createTime"));
		}
		for (Map<String, String> row : rows("pointsDetail")) {
			Passenger p = passenger(Integer.parseInt(row.get("passengerId")));
			PointsDetail d = new PointsDetail();
			d.passengerId = p.id;
			d.value = Integer.parseInt(row.get("value"));
			d.remark = row.get("remark");
			d.operateDetail = row.get("operateDetail");
			d.createTime = row.get("createTime");
			pointsDetails.add(d);
		}
		for (Map<String, String> row : rows("couponDetail")) {
			CouponDetail d = new CouponDetail();
			d.passengerId = Integer.parseInt(row.get("passengerId"));
			d.amount = Double.parseDouble(row.get("amount"));
			d.operate = row.get("operate");
			d.remark = row.get("remark");
			d.createTime = row.get("createTime");
			couponDetails.add(d);
		}
		for (Map<String, String> row : rows("taxRecord")) {
			TaxRecord t = new TaxRecord();
			t.passengerId = Integer.parseInt(row.get("passengerId"));
			t.taxTitle = row.get("taxTitle");
			t.totalPrice = Double.parseDouble(row.get("totalPrice"));
			t.num = Integer.parseInt(row.get("num"));
			t.price = Double.parseDouble(row.get("price"));
			t.contactor = row.get("contactor");
			t.contactMobile = row.get("contactMobile");
			t.address = row.get("address");
			t.status = row.get("status");
			t.createTime = row.get("createTime");
			taxRecords.add(t);
		}
	}

	// ---- carpools and wedding cars (HistoryApi)

	/** A shared ride (拼车) a driver offers: peopleCount seats at price each, or all of them for charteredPrice (包车). */
	public static class Carpool {
		public int id;
		public int driverId;
		/** "yyyy-MM-dd HH:mm". */
		public String startTime;
		public String startAddr;
		public double startLat;
		public double startLng;
		public String endAddr;
		public int peopleCount;
		public double price;
		public double charteredPrice;
	}

	/** The seats a passenger took on a carpool: status A while held, C once cancelled and refundPrice given back. */
	public static class PincheSeat {
		public int id;
		public int carpoolId;
		public int passengerId;
		public int peopleCount;
		/** M wallet, A Alipay, C cash to the driver. */
		public String payType;
		public double payPrice;
		public String status = "A";
		public double refundPrice;
	}

	/** A wedding-car (婚车) catalogue entry: a brand, a model of brandId, or a wedding company. */
	public static class WeddingItem {
		public int id;
		public int brandId;
		public String name;
	}

	/** A wedding-car booking (saveMarriageUseCarOrder), kept once its deposit (bargainMoney) is paid. */
	public static class MarriageOrder {
		public int id;
		public int passengerId;
		public String reserveTime;
		public int brandId;
		public int carModelId;
		public int colorId;
		public int num;
		/** 0 when no company was chosen. */
		public int companyId;
		public double bargainMoney;
		public String payType;
		public String startAddr;
		public double startLat;
		public double startLng;
		public String endAddr;
		public double endLat;
		public double endLng;
		public String createTime = now();
	}

	public final List<Carpool> carpools = new ArrayList<Carpool>();
	public final List<PincheSeat> pincheSeats = new ArrayList<PincheSeat>();
	public final List<WeddingItem> weddingBrands = new ArrayList<WeddingItem>();
	public final List<WeddingItem> weddingModels = new ArrayList<WeddingItem>();
	public final List<WeddingItem> weddingCompanies = new ArrayList<WeddingItem>();
	public final List<MarriageOrder> marriageOrders = new ArrayList<MarriageOrder>();

	/**
	 * Seed sections carpool (its start given in hours from the stand-in's start), pincheSeat,
	 * weddingBrand, weddingModel and weddingCompany.
	 */
	private void loadHistory() {
		for (Map<String, String> row : rows("carpool")) {
			Carpool c = new Carpool();
			c.id = Integer.parseInt(row.get("id"));
			c.driverId = Integer.parseInt(row.get("driverId"));
			c.startTime = minute(System.currentTimeMillis() + Long.parseLong(row.get("startInHours")) * 3600000L);
			c.startAddr = row.get("startAddr");
			c.startLat = Double.parseDouble(row.get("startLat"));
			c.startLng = Double.parseDouble(row.get("startLng"));
			c.endAddr = row.get("endAddr");
			c.peopleCount = Integer.parseInt(row.get("peopleCount"));
			c.price = Double.parseDouble(row.get("price"));
			c.charteredPrice = Double.parseDouble(row.get("charteredPrice"));
			carpools.add(c);
		}
		for (Map<String, String> row : rows("pincheSeat")) {
			PincheSeat s = new PincheSeat();
			s.id = Integer.parseInt(row.get("id"));
			s.carpoolId = Integer.parseInt(row.get("carpoolId"));
			s.passengerId = Integer.parseInt(row.get("passengerId"));
			s.peopleCount = Integer.parseInt(row.get("peopleCount"));
			s.payType = row.get("payType");
			s.payPrice = Double.parseDouble(row.get("payPrice"));
			pincheSeats.add(s);
		}
		String[] sections = { "weddingBrand", "weddingModel", "weddingCompany" };
		List<List<WeddingItem>> lists = java.util.Arrays.asList(weddingBrands, weddingModels, weddingCompanies);
		for (int i = 0; i < sections.length; i++) {
			for (Map<String, String> row : rows(sections[i])) {
				WeddingItem w = new WeddingItem();
				w.id = Integer.parseInt(row.get("id"));
				w.brandId = num(row.get("brandId"));
				w.name = row.get("name");
				lists.get(i).add(w);
			}
		}
	}

	// ---- the mall (MallApi): categories, shops, adverts, shop descriptions, shop orders

	/** A product category of the mall (1 to 4, the tiles of its home). */
	public static class ProductCategory {
		public int id;
		public String name;
	}

	/** A shop of the mall, run by the merchant whose phone it is. */
	public static class Shop {
		public int id;
		public String phoneNum;
		public String name;
		public String address;
		public String city;
		public double lat;
		public double lng;
		/** Share (0..1) of a payment that coins may pay in categories 1..4; null where the shop takes none. */
		public final Double[] rates = new Double[4];
		/** 1 未申请上架, 2 申请上架待审核, 3 已上架 (listed: customers see it). */
		public int status;
		/** What the mall owes the shop, yuan: the totals paid to it (coins count 1:1). */
		public double money;
		// ---- the merchant's side (MerchantApi)
		/** The merchant's password as the app sends it (MD5, upper-case hex); null while none is set. */
		public String password;
		/** The passenger whose app signed in as the shop last; merchant requests must come from them. 0: none. */
		public int merchantId;
		/** The account withdrawals are paid to, fixed by the first one; null before. */
		public String withdrawAccount;
	}

	/** A shop's withdrawal (saveShopWithdraw): the amount taken from its money, and its money after. */
	public static class ShopWithdraw {
		public int shopId;
		public double amount;
		public String account;
		public double overage;
		public String createTime = now();
	}

	/** Oldest first. */
	public final List<ShopWithdraw> shopWithdraws = new ArrayList<ShopWithdraw>();

	public Shop shopByPhone(String phoneNum) {
		for (Shop s : shops) {
			if (s.phoneNum.equals(phoneNum)) {
				return s;
			}
		}
		return null;
	}

	public static final int SHOP_LISTED = 3;

	/** An advert of the mall: adType 1 a big banner, 2 a small one; it opens its shop within categoryId. */
	public static class ShopAdvert {
		public int id;
		public int adType;
		public String picPath;
		public int shopId;
		public int categoryId;
	}

	/** One entry of a shop's description: a picture (a path of {@link #pictures}), a text, or both. */
	public static class ShopDescription {
		public int id;
		public int shopId;
		public String picPath;
		public String descContent;
	}

	/** A passenger's payment at a shop: totalPay = mbCoinPay (coins, 1 yuan each) + payPrice (payType M wallet, A Alipay). */
	public static class ShopOrder {
		public int id;
		public int passengerId;
		public int shopId;
		public int categoryId;
		public double totalPay;
		public int mbCoinPay;
		public double payPrice;
		public String payType;
		public String createTime = now();
		/** The passenger's score of the shop, 1..5; 0 while not rated. */
		public int passengerScore;
	}

	public final List<ProductCategory> productCategories = new ArrayList<ProductCategory>();
	public final List<Shop> shops = new ArrayList<Shop>();
	public final List<ShopAdvert> shopAdverts = new ArrayList<ShopAdvert>();
	/** In the order the merchant added them. */
	public final List<ShopDescription> shopDescriptions = new ArrayList<ShopDescription>();
	/** Oldest first. */
	public final List<ShopOrder> shopOrders = new ArrayList<ShopOrder>();

	public Shop shop(int id) {
		for (Shop s : shops) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	/** The shop's score: the mean of its rated orders' scores, rounded; 0 while none is rated. */
	public int shopScore(Shop s) {
		int sum = 0, n = 0;
		for (ShopOrder o : shopOrders) {
			if (o.shopId == s.id && o.passengerScore > 0) {
				sum += o.passengerScore;
				n++;
			}
		}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	public int shopOrderCount(Shop s) {
		int n = 0;
		for (ShopOrder o : shopOrders) {
			if (o.shopId == s.id) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Seed sections productCategory, shop (rates category1..4, empty where none), shopAdvert,
	 * shopDescription and shopOrder (oldest first).
	 */
	private void loadMall() {
		for (Map<String, String> row : rows("productCategory")) {
			ProductCategory c = new ProductCategory();
			c.id = Integer.parseInt(row.get("id"));
			c.name = row.get("name");
			productCategories.add(c);
		}
		for (Map<String, String> row : rows("shop")) {
			Shop s = new Shop();
			s.id = Integer.parseInt(row.get("id"));
			s.phoneNum = row.get("phoneNum");
			s.name = row.get("name");
			s.address = row.get("address");
			s.city = row.get("city");
			s.lat = Double.parseDouble(row.get("lat"));
			s.lng = Double.parseDouble(row.get("lng"));
			for (int i = 0; i < 4; i++) {
				String rate = orEmpty(row.get("category" + (i + 1))).trim();
				s.rates[i] = rate.isEmpty() ? null : Double.valueOf(rate);
			}
			s.status = Integer.parseInt(row.get("status"));
			shops.add(s);
		}
		for (Map<String, String> row : rows("shopAdvert")) {
			ShopAdvert a = new ShopAdvert();
			a.id = Integer.parseInt(row.get("id"));
			a.adType = Integer.parseInt(row.get("adType"));
			a.picPath = row.get("picPath");
			a.shopId = Integer.parseInt(row.get("shopId"));
			a.categoryId = Integer.parseInt(row.get("categoryId"));
			shopAdverts.add(a);
		}
		for (Map<String, String> row : rows("shopDescription")) {
			ShopDescription d = new ShopDescription();
			d.id = Integer.parseInt(row.get("id"));
			d.shopId = Integer.parseInt(row.get("shopId"));
			d.picPath = orEmpty(row.get("picPath")).isEmpty() ? null : row.get("picPath");
			d.descContent = orEmpty(row.get("descContent")).isEmpty() ? null : row.get("descContent");
			shopDescriptions.add(d);
		}
		for (Map<String, String> row : rows("shopOrder")) {
			ShopOrder o = new ShopOrder();
			o.id = Integer.parseInt(row.get("id"));
			o.passengerId = Integer.parseInt(row.get("passengerId"));
			o.shopId = Integer.parseInt(row.get("shopId"));
			o.categoryId = Integer.parseInt(row.get("categoryId"));
			o.totalPay = Double.parseDouble(row.get("totalPay"));
			o.mbCoinPay = Integer.parseInt(row.get("mbCoinPay"));
			o.payPrice = Double.parseDouble(row.get("payPrice"));
			o.payType = row.get("payType");
			o.createTime = row.get("createTime");
			o.passengerScore = num(row.get("passengerScore"));
			shopOrders.add(o);
			shop(o.shopId).money += o.totalPay;
		}
	}

	// ---- the SMS gateway and the captcha

	/** Sends a fresh 4-digit code to the phone (kept as its last SMS). */
	public String sendSms(String phoneNum) {
		String code = randomCode(4, "0123456789");
		smsCodes.put(phoneNum, code);
		smsVerified.remove(phoneNum);
		return code;
	}

	public boolean smsMatches(String phoneNum, String code) {
		String sent = smsCodes.get(phoneNum);
		return sent != null && sent.equals(code);
	}

	/** The phone's code has been used (log-in, registration): it and its confirmation lapse. */
	public void useSms(String phoneNum) {
		smsCodes.remove(phoneNum);
		smsVerified.remove(phoneNum);
	}

	/** A fresh 4-character code for the phone's image captcha. */
	public String newCaptcha(String phoneNum) {
		String code = randomCode(4, "23456789ABCDEFGHJKLMNPQRSTUVWXYZ");
		captchas.put(phoneNum, code);
		return code;
	}

	public boolean captchaMatches(String phoneNum, String code) {
		String drawn = captchas.get(phoneNum);
		return drawn != null && drawn.equalsIgnoreCase(code);
	}

	/** Whether key is the signature the app sends with an SMS request: MD5 of phone + md5key, hex. */
	public boolean signed(String phoneNum, String key) {
		return md5Upper(phoneNum + md5key).equalsIgnoreCase(key);
	}

	public String randomCode(int length, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	public static boolean validPhone(String phoneNum) {
		return phoneNum != null && phoneNum.matches("^1\\d{10}$");
	}

	public static String md5Upper(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- seed file

	/** Reads the classpath resource backend/seed.txt, or stubs/backend/backend/seed.txt. */
	public static Store load() throws IOException {
		InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/seed.txt");
		if (in == null) {
			in = new FileInputStream(new File("stubs/backend/backend/seed.txt"));
		}
		try {
			return new Store(parse(in));
		} finally {
			in.close();
		}
	}

	/**
	 * Sections start with "[name]"; the first line after it names the columns; each further
	 * line is a row. Cells are tab-separated; "#" lines and blank lines are skipped.
	 */
	static Map<String, List<Map<String, String>>> parse(InputStream in) throws IOException {
		Map<String, List<Map<String, String>>> out = new LinkedHashMap<String, List<Map<String, String>>>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<Map<String, String>> rows = null;
		String[] header = null;
		String line;
		while ((line = br.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				rows = new ArrayList<Map<String, String>>();
				out.put(line.trim().substring(1, line.trim().length() - 1), rows);
				header = null;
			} else if (rows != null && header == null) {
				header = line.split("\t", -1);
			} else if (rows != null) {
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], i < cells.length ? cells[i] : "");
				}
				rows.add(row);
			}
		}
		return out;
	}
}
