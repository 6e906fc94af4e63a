// Backend stand-in: the company's start-up API (system parameters, newest version and its download, car types, pages).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Routes that ActivityLoad and the pages (ShowHtml) call. */
public class StartApi {

	public static void register(Api api) {
		final Store st = api.store;

		// ActivityLoad: reads "md5key" (the key SMS requests are signed with).
		api.add("/taxi_passenger/getSysParams.faces", r -> Json.write(Json.obj("md5key", st.md5key)));

		// GetVersionNowTask: the newest release as the Version entity reads it; "error" if none.
		api.add("/taxi_passenger/newest_version_no.faces", r -> {
			Store.Version v = newest(st);
			if (v == null) {
				return "error";
			}
			return Json.write(Json.obj("VersionNo", v.versionNo, "Introductions", v.introductions,
					"DownloadHttp", download(r, v), "FileSize", sizeText(apk(v).length)));
		});

		// NewVersionActivity downloads DownloadHttp: the release's package.
		api.add("/download/", r -> {
			for (Store.Version v : st.versions) {
				if (r.path.equals("/download/" + apkName(v))) {
					return new Api.Reply(200, "application/vnd.android.package-archive", apk(v));
				}
			}
			return Api.Reply.text(404, "error");
		});

		// ActivityLoad, OrderComfirmActivity, CarTypeActivity: a JSON array of CarType, those of
		// the city when one is given.
		api.add("/taxi_passenger/car_type.faces", r -> {
			String city = cityName(r.s("city"));
			List<Object> out = new ArrayList<Object>();
			for (Store.CarType t : st.carTypes) {
				if (city.isEmpty() || serves(t, city)) {
					out.add(carType(t));
				}
			}
			return Json.write(out);
		});

		// ShowHtml: a page (agreement, help, rules) as HTML.
		api.add("/taxi_passenger/newsShow.faces", r -> page(st.page(r.id("newsId"))));
	}

	/** A car type as the CarType entity reads it. */
	public static Map<String, Object> carType(Store.CarType t) {
		return Json.obj("id", t.id, "name", t.name, "bcBasePrice", t.bcBasePrice,
				"bcKmPrice", t.bcKmPrice, "minutePrice", t.minutePrice, "nightPrice", t.nightPrice,
				"nightStart", t.nightStart, "nightEnd", t.nightEnd, "baseKm", t.baseKm,
				"description", t.description);
	}

	/** "深圳市" and "深圳" name the same city. */
	static String cityName(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The car type is offered in the city (named as cityName gives it). */
	static boolean serves(Store.CarType t, String city) {
		return t.city.isEmpty() || cityName(t.city).equals(city);
	}

	/** A page of the seed as ShowHtml shows it; 404 when there is none. */
	static Api.Reply page(Store.Page p) {
		return p == null ? Api.Reply.missing("页面不存在") : Api.Reply.page(p.title, p.html);
	}

	/** The newest release, null when there is none. */
	static Store.Version newest(Store st) {
		return st.versions.isEmpty() ? null : st.versions.get(st.versions.size() - 1);
	}

	static String apkName(Store.Version v) {
		return "passenger_" + v.versionNo + ".apk";
	}

	/** Where the release is downloaded (DownloadHttp). */
	static String download(Api.Request r, Store.Version v) {
		return r.base() + "/download/" + apkName(v);
	}

	/** The release package: an archive holding the version and its notes. */
	static byte[] apk(Store.Version v) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("release.txt"));
		zip.write(("versionName=" + v.versionNo + "\n" + v.introductions + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	static String sizeText(int bytes) {
		return bytes < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0)
				: String.format(Locale.ROOT, "%.1fMB", bytes / 1024.0 / 1024.0);
	}
}
