// Backend stand-in: control endpoints under /stub/ playing the phone's SMS inbox, the driver's phone and the operator (the app never calls them).
package backend;

/**
 * /stub/sms and /stub/captcha give a phone's last codes; /stub/driver/* change an order as
 * its driver would and tell the store's order listeners. Answers: the code, or the order as
 * JSON; refusals are status 404/409 with the reason.
 */
public class StubApi {

	public static void register(Api api) {
		final Store st = api.store;

		api.add("/stub/sms", r -> code(st.smsCodes.get(r.s("phone"))));
		api.add("/stub/captcha", r -> code(st.captchas.get(r.s("phone"))));

		// A driver takes a waiting order.
		api.add("/stub/driver/accept", r -> {
			Store.Order o = st.order(r.id("orderId"));
			Store.Driver d = st.driver(r.id("driverId"));
			if (o == null || d == null) {
				return Api.Reply.text(404, "no such order or driver");
			}
			if (!o.waiting()) {
				return Api.Reply.text(409, "order " + o.id + " is not waiting for a driver");
			}
			if (d.orderId != 0) {
				return Api.Reply.text(409, "driver " + d.id + " is on order " + d.orderId);
			}
			o.driverId = d.id;
			d.orderId = o.id;
			return event(st, "accept", o);
		});

		// The driver is at the boarding point.
		api.add("/stub/driver/arrive", r -> {
			Store.Order o = st.order(r.id("orderId"));
			if (o == null) {
				return Api.Reply.text(404, "no such order");
			}
			if (o.driverId == 0 || o.status != Store.UNFINISHED) {
				return Api.Reply.text(409, "order " + o.id + " has no driver on the way");
			}
			o.status = Store.ARRIVE_APPOINTMENT;
			return event(st, "arrive", o);
		});

		// The driver ends the trip with a fare.
		api.add("/stub/driver/finish", r -> {
			Store.Order o = st.order(r.id("orderId"));
			if (o == null) {
				return Api.Reply.text(404, "no such order");
			}
			double fare;
			try {
				fare = Double.parseDouble(r.s("fare"));
			} catch (NumberFormatException e) {
				fare = -1;
			}
			if (fare <= 0) {
				return Api.Reply.text(409, "fare must be a positive amount");
			}
			if (o.driverId == 0 || o.ended()) {
				return Api.Reply.text(409, "order " + o.id + " is not under way");
			}
			o.status = Store.FINISHED;
			o.fare = fare;
			st.freeDriver(o);
			return event(st, "finish", o);
		});

		// The driver gives the order up.
		api.add("/stub/driver/cancel", r -> {
			Store.Order o = st.order(r.id("orderId"));
			if (o == null) {
				return Api.Reply.text(404, "no such order");
			}
			if (o.driverId == 0 || o.ended()) {
				return Api.Reply.text(409, "order " + o.id + " has no driver to cancel");
			}
			o.status = Store.DRIVER_CANCEL;
			st.freeDriver(o);
			return event(st, "cancel", o);
		});
	}

	/** An order as the control endpoints answer it. */
	public static String orderJson(Store.Order o) {
		return Json.write(Json.obj("id", o.id, "passengerId", o.passengerId, "type", o.type, "carTypeId", o.carTypeId,
				"driverId", o.driverId, "status", o.status, "fare", o.fare));
	}

	private static Object event(Store st, String name, Store.Order o) {
		st.fireOrder(name, o);
		return orderJson(o);
	}

	private static Object code(String code) {
		return code == null ? Api.Reply.text(404, "no code for this phone") : code;
	}
}
