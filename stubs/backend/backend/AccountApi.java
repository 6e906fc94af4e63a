// Backend stand-in: the company's account API (captcha, SMS codes, log-in, registration, password reset, push binding, system info).
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** Routes of J01–J04: ActivityLogin, ActivityRegister, VerficationCode, ForgetPasswordNextActivity. */
public class AccountApi {

	public static void register(Api api) {
		final Store st = api.store;

		// ActivityLogin, MBLogin: a fresh captcha for the phone, drawn into a PNG.
		api.add("/common/image.faces", r -> {
			String tel = r.s("tel");
			if (!Store.validPhone(tel)) {
				return Api.Reply.text(400, "error");
			}
			return new Api.Reply(200, "image/png", png(st.newCaptcha(tel), st.random));
		});

		// UserLoginImgCodeCheckTask: the typed captcha against the phone's last one. With isLogin
		// set, the account must exist and be usable. {"code":"1"} lets the SMS be asked for.
		api.add("/taxi_driver/chk_verification_code.faces", r -> {
			String phone = r.s("phoneNum");
			if (!Store.validPhone(phone)) {
				return "error";
			}
			if (!st.captchaMatches(phone, r.s("checkNum"))) {
				return "code_error";
			}
			String refused = unusable(st.passengerByPhone(phone));
			if (refused != null && ("1".equals(r.s("isLogin")) || "true".equalsIgnoreCase(r.s("isLogin")))) {
				return refused;
			}
			return Json.write(Json.obj("code", "1"));
		});

		// SendVerificationCodeTask (POST phoneNum, key, checkNum): the gateway sends a fresh code
		// when the key signs the phone with the md5key of getSysParams, and a captcha code, when
		// given (ActivityLogin; VerficationCode has none), is the phone's last one.
		// {"code":"1"} sent, "0" not.
		api.add("/taxi_passenger/sms_phonenum.faces", r -> {
			String phone = r.s("phoneNum");
			if (!Store.validPhone(phone) || !st.signed(phone, r.s("key"))
					|| (!r.s("checkNum").isEmpty() && !st.captchaMatches(phone, r.s("checkNum")))) {
				return Json.write(Json.obj("code", "0"));
			}
			st.sendSms(phone);
			return Json.write(Json.obj("code", "1"));
		});

		// UserLoginCheckTask: phone_num with password = the SMS code just sent, or the stored
		// password (hashed, 32 hex digits). Answers the passenger record.
		api.add("/taxi_passenger/login_verification.faces", r -> {
			String phone = r.s("phone_num");
			String password = r.s("password");
			Store.Passenger p = st.passengerByPhone(phone);
			String refused = unusable(p);
			if (refused != null) {
				return refused;
			}
			if (st.smsMatches(phone, password)) {
				st.useSms(phone);
			} else if (password.isEmpty() || !password.equalsIgnoreCase(p.password)) {
				return password.matches("[0-9A-Fa-f]{32}") ? "password_error" : "code_error";
			}
			return Json.write(passenger(p));
		});

		// JPushBindAccountTask (POST phoneNum, password, registrationID, deviceType): pushes for
		// the account go to this device from now on. "ok".
		api.add("/taxi_passenger/bindloginAcccount.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || r.s("registrationID").isEmpty()) {
				return "error";
			}
			for (Store.Passenger other : st.passengers) {
				if (r.s("registrationID").equals(other.registrationId)) {
					other.registrationId = null;
				}
			}
			p.registrationId = r.s("registrationID");
			p.deviceType = r.s("deviceType");
			return "ok";
		});

		// GetSysInfoTask, HomeActivity: the customer-service account, VIP ratios, wedding-car
		// price and whether the service is closed.
		api.add("/taxi_passenger/getSysInfo.faces", r -> {
			if (st.passenger(r.id("passengerId")) == null) {
				return "login_error";
			}
			Store.Passenger service = st.passengerByPhone(st.sys.get("servicePhoneNum"));
			Map<String, Object> out = Json.obj();
			if (service != null) {
				out.put("passengerId", service.id);
				out.put("phoneNum", service.phoneNum);
			}
			for (String k : new String[] { "noVipRadio", "vipRadio", "marryPrice", "closePassenger", "closePassengerMsg" }) {
				out.put(k, st.sys.get(k));
			}
			return Json.write(out);
		});

		// CheckPhoneExistTask: "phone_num_exists" or "ok" (free to register).
		api.add("/taxi_passenger/chk_phone_num.faces", r -> {
			String phone = r.s("phone_num");
			if (!Store.validPhone(phone)) {
				return "error";
			}
			return st.passengerByPhone(phone) != null ? "phone_num_exists" : "ok";
		});

		// CheckVerficationTask: the typed SMS code against the phone's last one. "ok" also clears
		// the phone for a password reset.
		api.add("/taxi_passenger/chk_verfication_code.faces", r -> {
			String phone = r.s("phoneNum");
			if (!Store.validPhone(phone)) {
				return "error";
			}
			if (!st.smsMatches(phone, r.s("verificationCode"))) {
				return "code_error";
			}
			st.smsVerified.add(phone);
			return "ok";
		});

		// PhonePwdRegisterTask: a new passenger (password as the app hashed it), given the SMS
		// code and, optionally, another passenger's invitation code. Answers the record.
		api.add("/taxi_passenger/registe_android.faces", r -> {
			String phone = r.s("phone_num");
			String password = r.s("password");
			String invitation = r.s("invitationCode");
			if (!Store.validPhone(phone) || password.isEmpty()) {
				return "error";
			}
			if (!st.smsMatches(phone, r.s("verificationCode"))) {
				return "code_error";
			}
			Store.Passenger inviter = null;
			if (!invitation.isEmpty()) {
				for (Store.Passenger o : st.passengers) {
					if (invitation.equalsIgnoreCase(o.invitationCode)) {
						inviter = o;
					}
				}
			}
			if (st.passengerByPhone(phone) != null || (!invitation.isEmpty() && inviter == null)) {
				return "error";
			}
			Store.Passenger p = new Store.Passenger();
			p.id = st.nextPassengerId();
			p.phoneNum = phone;
			p.password = password.toUpperCase();
			p.invitationCode = newInvitationCode(st);
			p.invitedBy = inviter == null ? 0 : inviter.id;
			st.passengers.add(p);
			st.useSms(phone);
			return Json.write(passenger(p));
		});

		// ForgetPasswordNextActivity: sets the password of shopPhoneNum's account to shopnewPasswd
		// (hashed by the app), once its SMS code was confirmed, or when phoneNum/password are that
		// account's own. {"Result":"OK"} or {"Result":"error"}.
		api.add("/app/miaobi/updatePasswd.faces", r -> {
			String phone = r.s("shopPhoneNum");
			Store.Passenger p = st.passengerByPhone(phone);
			boolean allowed = st.smsVerified.contains(phone) || (p != null && p == st.login(r));
			if (p == null || !allowed || r.s("shopnewPasswd").isEmpty()) {
				return Api.result("error");
			}
			p.password = r.s("shopnewPasswd").toUpperCase();
			st.useSms(phone);
			return Api.result("OK");
		});
	}

	/** Why the account may not log in: "US0007" no such account, "acount_forbid_error" barred; null when it may. */
	static String unusable(Store.Passenger p) {
		return p == null ? "US0007" : p.forbidden ? "acount_forbid_error" : null;
	}

	/** A passenger as the Passenger entity reads it (login, registration). */
	public static Map<String, Object> passenger(Store.Passenger p) {
		return Json.obj("id", p.id, "phoneNum", p.phoneNum, "password", p.password, "name", p.name, "sex", p.sex,
				"age", p.age, "iconPath", p.iconPath, "vip", p.vip, "credits", p.credits, "RMBMoney", p.balance,
				"invitationCode", p.invitationCode, "province", p.province, "city", p.city);
	}

	static String newInvitationCode(Store st) {
		while (true) {
			String code = st.randomCode(6, "0123456789");
			boolean used = false;
			for (Store.Passenger o : st.passengers) {
				used |= code.equals(o.invitationCode);
			}
			if (!used) {
				return code;
			}
		}
	}

	/** The captcha picture: the code in dark letters over light noise. */
	static byte[] png(String code, Random rnd) throws IOException {
		int w = 100, h = 36;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(240, 240, 235));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < 8; i++) {
			g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
			g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(rnd.nextInt(100), rnd.nextInt(100), rnd.nextInt(100)));
			g.drawString(String.valueOf(code.charAt(i)), 10 + i * 21, 26 + rnd.nextInt(5) - 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
