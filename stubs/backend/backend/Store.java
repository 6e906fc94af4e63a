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
	/** The SMS gateway: the last code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Phones whose SMS code was confirmed (chk_verfication_code) for a password reset. */
	public final Set<String> smsVerified = new HashSet<String>();
	/** The image captcha: the last code drawn for each phone. */
	public final Map<String, String> captchas = new HashMap<String, String>();
	public final List<OrderListener> orderListeners = new ArrayList<OrderListener>();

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

	public int nextPassengerId() {
		int max = 0;
		for (Passenger p : passengers) {
			max = Math.max(max, p.id);
		}
		return max + 1;
	}

	public int nextOrderId() {
		int max = 0;
		for (Order o : orders) {
			max = Math.max(max, o.id);
		}
		return max + 1;
	}

	public void fireOrder(String event, Order order) {
		for (OrderListener l : new ArrayList<OrderListener>(orderListeners)) {
			l.orderEvent(event, order);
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

	/** The signature the app sends with an SMS request: MD5 of phone + md5key, hex. */
	public String paramsKey(String phoneNum) {
		return md5Upper(phoneNum + md5key);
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
