// Backend stand-in: the company's older module API (GET /?module=User&action=...) for a passenger's favourite drivers.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * J32: ActivityCollectList's list (GetStoreDrivers), DeleteCollectTask and AbolirDriverStoreTask
 * (AbolirDriverStore), StoreDriversTask (StoreDrivers), all on the API's root with module=User,
 * the action and userID (the passenger's id). Favourites live in {@link Store#favourites}.
 */
public class FavouriteApi {

	public static void register(Api api) {
		final Store st = api.store;
		for (Map<String, String> row : st.rows("favourite")) {
			favourites(st, Integer.parseInt(row.get("passengerId"))).add(Integer.parseInt(row.get("driverId")));
		}

		// The root is the only path of this API; as a prefix route it also meets paths no area
		// serves, which get Api's 404.
		api.add("/", r -> {
			if (!r.path.equals("/")) {
				return Api.Reply.text(404, "error");
			}
			Store.Passenger p = st.passenger(r.id("userID"));
			if (!"User".equals(r.s("module")) || p == null) {
				return "error";
			}
			Set<Integer> mine = favourites(st, p.id);
			Store.Driver d = st.driver(r.id("driversID"));
			switch (r.s("action")) {
			// The favourites as the Car entity reads them (DriversID, DriverName, CarNo, ContactMobile).
			case "GetStoreDrivers":
				List<Object> cars = new ArrayList<Object>();
				for (int id : mine) {
					Store.Driver x = st.driver(id);
					cars.add(Json.obj("DriversID", String.valueOf(x.id), "DriverName", x.realName, "CarNo", x.carNumber,
							"ContactMobile", x.phoneNum));
				}
				return Json.write(cars);
			// US0013 added; US0014 when the driver is unknown or a favourite already.
			case "StoreDrivers":
				return Api.result(d != null && mine.add(d.id) ? "US0013" : "US0014");
			// US0015 removed; US0016 when the driver is not a favourite.
			case "AbolirDriverStore":
				return Api.result(d != null && mine.remove(d.id) ? "US0015" : "US0016");
			default:
				return "error";
			}
		});
	}

	static Set<Integer> favourites(Store st, int passengerId) {
		Set<Integer> s = st.favourites.get(passengerId);
		if (s == null) {
			s = new LinkedHashSet<Integer>();
			st.favourites.put(passengerId, s);
		}
		return s;
	}
}
