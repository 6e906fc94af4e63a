// Backend stand-in: the company's chat API (message backup, voice files, chat contacts) and the customer-service desk's control under /stub/.
package backend;

import java.util.Map;

/**
 * Routes of J70 beside the XMPP server: SaveMessageTask's backup, TaskDownloadVoice's voice
 * files, TaskGetChattingUserInfo's contact, and /stub/service/send, where customer service
 * writes to a passenger (the app never calls it).
 */
public class ChatApi {

	public static void register(Api api, XmppServer xmpp) {
		final Store st = api.store;

		// SaveMessageTask (sendTel, receiveTel: chat accounts "<phone>p"; content): keeps a copy of a
		// message sent to customer service. "ok"; "error" when the sender is no passenger or the
		// content is empty.
		api.add("/taxi_passenger/saveMessage.faces", r -> {
			String from = r.s("sendTel");
			if (st.passengerByPhone(XmppServer.phone(from)) == null
					|| r.s("receiveTel").isEmpty() || r.s("content").isEmpty()) {
				return "error";
			}
			Store.ChatMessage m = new Store.ChatMessage();
			m.from = from;
			m.to = r.s("receiveTel");
			m.body = r.p("content");
			st.savedChats.add(m);
			return "ok";
		});

		// TaskDownloadVoice: the uploaded recording of fileName ("<id>.amr"); 404 if there is none.
		api.add("/taxi_passenger/getVoice.faces", r -> {
			byte[] voice = st.voices.get(r.s("fileName"));
			return voice == null ? Api.Reply.text(404, "error") : new Api.Reply(200, "audio/amr", voice);
		});

		// TaskGetChattingUserInfo (phoneNum, userType 1 passenger / 2 driver): the contact as the
		// contact_user columns (gender 1 man, 2 woman; image type 1 = a picture on the server,
		// 0 = the app's own). "error" if unknown.
		api.add("/taxi_passenger/getChattingUserInfo.faces", r -> {
			String phone = r.s("phoneNum");
			if ("1".equals(r.s("userType"))) {
				Store.Passenger p = st.passengerByPhone(phone);
				return p == null ? "error" : contact(p.id, p.name, "男".equals(p.sex), !p.iconPath.isEmpty());
			}
			Store.Driver d = "2".equals(r.s("userType")) ? st.driverByPhone(phone) : null;
			return d == null ? "error" : contact(d.id, d.realName, d.gender, false);
		});

		// Customer service writes to the passenger of phone: text, or voice = the file name of an
		// uploaded recording (sent as "--*<file>", as ServiceIm reads voice). "ok"; 404 for an
		// unknown passenger or recording, 409 when the passenger is not logged in to chat.
		api.add("/stub/service/send", r -> {
			Store.Passenger p = st.passengerByPhone(r.s("phone"));
			String voice = r.s("voice");
			if (p == null || (!voice.isEmpty() && !st.voices.containsKey(voice))) {
				return Api.Reply.text(404, "no such passenger or recording");
			}
			String body = voice.isEmpty() ? r.s("text") : "--*" + voice;
			if (body.isEmpty()) {
				return Api.Reply.text(409, "nothing to send");
			}
			if (!xmpp.isOnline(XmppServer.account(p.phoneNum))) {
				return Api.Reply.text(409, p.phoneNum + " is not logged in to chat");
			}
			xmpp.fromService(XmppServer.account(p.phoneNum), body);
			return "ok";
		});
	}

	private static String contact(int id, String name, boolean male, boolean picture) {
		Map<String, Object> m = Json.obj("user_id", id, "nickname", name, "user_gender", male ? "1" : "2",
				"user_image_type", picture ? "1" : "0");
		return Json.write(m);
	}
}
