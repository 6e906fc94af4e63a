// Backend stand-in: the company's profile API (change of phone number, profile and avatar, feedback) and the uploaded pictures.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Routes of J06, J07 and J50: ActivityChangePhoneNumber, MyProfileActivity, feedBackActivity. */
public class ProfileApi {

	public static void register(Api api) {
		final Store st = api.store;

		// SendVerificationTask (phoneNum = the new number, key signing it as for sms_phonenum):
		// "had_passenger" when an account has the number already, "ok" once the code is sent.
		api.add("/taxi_passenger/smsForUpdatePhoneNum.faces", r -> {
			String phone = r.s("phoneNum");
			if (!Store.validPhone(phone) || !st.signed(phone, r.s("key"))) {
				return "error";
			}
			if (st.passengerByPhone(phone) != null) {
				return "had_passenger";
			}
			st.sendSms(phone);
			return "ok";
		});

		// ReplacePhoneTask: the account of phoneNum/password moves to newPhoneNum, given the code
		// sent to the new number. "code_error", "error" or "ok".
		api.add("/taxi_passenger/updatePhoneNum.faces", r -> {
			String phone = r.s("newPhoneNum");
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden || !Store.validPhone(phone)) {
				return "error";
			}
			if (!st.smsMatches(phone, r.s("verificationCode"))) {
				return "code_error";
			}
			if (st.passengerByPhone(phone) != null) {
				return "error";
			}
			p.phoneNum = phone;
			st.useSms(phone);
			return "ok";
		});

		// MyProfileActivity (POST phoneNum, password, realName, age, gender 男/女): an empty value
		// leaves the field as it was, as the app does with its own copy. "ok".
		api.add("/taxi_passenger/updatePassengerInfo.faces", r -> {
			Store.Passenger p = st.login(r);
			if (p == null || p.forbidden) {
				return Api.refusal(p);
			}
			String age = r.s("age"), gender = r.s("gender");
			if (!age.isEmpty() && !age.matches("\\d{1,3}") || !gender.isEmpty() && !gender.matches("男|女")) {
				return "error";
			}
			if (!r.s("realName").isEmpty()) {
				p.name = r.s("realName");
			}
			if (!age.isEmpty()) {
				p.age = age;
			}
			if (!gender.isEmpty()) {
				p.sex = gender;
			}
			return "ok";
		});

		// MyProfileActivity and the mall's avatar screens (POST passengerId, strbase64 = the picture
		// in Base64, URL-encoded once more by the app; phoneNum/password when sent must be that
		// passenger's). The picture becomes the avatar: {"Result":"OK","Msg":<its path>}.
		api.add("/taxi_passenger/uploadPic.faces", r -> {
			Store.Passenger p = st.passenger(r.id("passengerId"));
			if (p == null || r.p("phoneNum") != null && p != st.login(r)) {
				return Api.result("login_error");
			}
			if (p.forbidden) {
				return Api.result("forbidden");
			}
			byte[] picture = picture(r);
			if (picture == null) {
				return Api.result("error");
			}
			String path = "/upload/avatar/" + p.id + "_" + (st.pictures.size() + 1) + (png(picture) ? ".png" : ".jpg");
			st.pictures.put(path, picture);
			p.iconPath = path;
			return uploaded(path);
		});

		// The uploaded pictures, at the paths uploadPic answered.
		api.add("/upload/", r -> {
			byte[] picture = st.pictures.get(r.path);
			if (picture == null) {
				return Api.Reply.text(404, "error");
			}
			return new Api.Reply(200, png(picture) ? "image/png" : "image/jpeg", picture);
		});

		// FeedbackTask (POST passenger_id, phone_num, feedback_content of at most 200 characters,
		// orderId: one of the passenger's orders, or empty). "ok".
		api.add("/taxi_passenger/feedback.faces", r -> {
			Store.Passenger p = st.passenger(r.id("passenger_id"));
			if (p == null || !p.phoneNum.equals(r.s("phone_num"))) {
				return "login_error";
			}
			if (p.forbidden) {
				return "forbidden";
			}
			String content = r.s("feedback_content");
			String orderId = r.s("orderId");
			Store.Order o = st.order(r.id("orderId"));
			if (content.isEmpty() || content.length() > 200 || !orderId.isEmpty() && (o == null || o.passengerId != p.id)) {
				return "error";
			}
			Store.Feedback f = new Store.Feedback();
			f.passengerId = p.id;
			f.orderId = o == null ? 0 : o.id;
			f.content = content;
			f.createTime = Store.now();
			st.feedbacks.add(f);
			return "ok";
		});
	}

	/** The picture the app sent as strbase64 (Base64, URL-encoded once more by the app), or null when it is none. */
	static byte[] picture(Api.Request r) throws IOException {
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(URLDecoder.decode(r.s("strbase64"), "UTF-8"));
		} catch (IllegalArgumentException e) {
			return null;
		}
		return ImageIO.read(new ByteArrayInputStream(picture)) == null ? null : picture;
	}

	/** {"Result":"OK","Msg":<path>}: the uploaded picture is kept at path. */
	static String uploaded(String path) {
		return Json.write(Json.obj("Result", "OK", "Msg", path));
	}

	private static boolean png(byte[] picture) {
		return picture.length > 4 && picture[0] == (byte) 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
	}
}
