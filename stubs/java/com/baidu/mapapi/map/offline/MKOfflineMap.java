// Stands in for the Baidu map SDK class of this name: the offline map city list (a few provinces
// and cities below) and the downloads, kept for the life of the process. A running download
// advances each second at DOWNLOAD_SPEED and reports each step to the listener of the instance
// that started it.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int DOWNLOAD_SPEED = 2 * 1024 * 1024;
	/** name, city id, map size in bytes, hot city or not; a province is followed by its cities (indented). */
	private static final String[] CITIES = {
			"北京市,131,48201933,hot", "上海市,289,41766012,hot", "天津市,332,27730157,", "重庆市,132,35402236,",
			"广东省,7,0,", " 广州市,257,39311520,hot", " 深圳市,340,33684305,hot", " 珠海市,140,9621344,",
			" 佛山市,138,17802755,", " 东莞市,119,18904213,", " 惠州市,301,12370560,",
			"浙江省,15,0,", " 杭州市,179,30571402,hot", " 宁波市,180,16223079,", " 温州市,178,13095566,",
			"江苏省,16,0,", " 南京市,315,28840217,hot", " 苏州市,224,25120671,", " 无锡市,317,15488020,",
			"四川省,32,0,", " 成都市,75,31904418,hot" };
	private static final ArrayList<MKOLSearchRecord> cityList = new ArrayList<MKOLSearchRecord>();
	private static final ArrayList<MKOLSearchRecord> hotCities = new ArrayList<MKOLSearchRecord>();
	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();

	static {
		MKOLSearchRecord province = null;
		for (String line : CITIES) {
			String[] f = line.trim().split(",", -1);
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityName = f[0];
			record.cityID = Integer.parseInt(f[1]);
			record.size = Integer.parseInt(f[2]);
			if (line.startsWith(" ")) {
				province.childCities.add(record);
				province.size += record.size;
			} else {
				if (record.size == 0) {
					record.childCities = new ArrayList<MKOLSearchRecord>();
					province = record;
				}
				cityList.add(record);
			}
			if (f[3].length() > 0) {
				hotCities.add(record);
			}
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return cityList;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return hotCities;
	}

	/** Cities and provinces whose name holds the text; null when none does. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord record : cityList) {
			if (record.cityName.contains(name)) {
				found.add(record);
			}
			if (record.childCities != null) {
				for (MKOLSearchRecord child : record.childCities) {
					if (child.cityName.contains(name)) {
						found.add(child);
					}
				}
			}
		}
		return found.isEmpty() ? null : found;
	}

	/** Starts or resumes the download of a city's map; false for an id that is no city. */
	public boolean start(int cityID) {
		MKOLUpdateElement element = downloads.get(cityID);
		if (element == null) {
			MKOLSearchRecord city = city(cityID);
			if (city == null || city.childCities != null) {
				return false;
			}
			element = new MKOLUpdateElement();
			element.cityID = cityID;
			element.cityName = city.cityName;
			element.size = city.size;
			downloads.put(cityID, element);
		}
		if (element.status != MKOLUpdateElement.FINISHED && element.runner != this) {
			element.status = MKOLUpdateElement.DOWNLOADING;
			element.runner = this;
			handler.removeCallbacksAndMessages(element);
			step(element);
		}
		return true;
	}

	private void step(final MKOLUpdateElement element) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (element.runner != MKOfflineMap.this || downloads.get(element.cityID) != element) {
					return;
				}
				long done = (long) element.size * element.ratio / 100 + DOWNLOAD_SPEED;
				element.ratio = (int) Math.min(100, done * 100 / element.size);
				if (element.ratio == 100) {
					element.status = MKOLUpdateElement.FINISHED;
					element.runner = null;
				} else {
					step(element);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
				}
			}
		}, element, SystemClock.uptimeMillis() + 1000);
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement element = downloads.get(cityID);
		if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
			return false;
		}
		element.status = MKOLUpdateElement.SUSPENDED;
		element.runner = null;
		return true;
	}

	/** Deletes a city's download, finished or not. */
	public boolean remove(int cityID) {
		return downloads.remove(cityID) != null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return downloads.get(cityID);
	}

	/** Every started download, in the order they began; null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads.values());
	}

	/** Releases this instance: no more reports, and the downloads it ran are paused. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		for (MKOLUpdateElement element : downloads.values()) {
			if (element.runner == this) {
				element.status = MKOLUpdateElement.SUSPENDED;
				element.runner = null;
			}
		}
	}

	private static MKOLSearchRecord city(int cityID) {
		for (MKOLSearchRecord record : cityList) {
			if (record.cityID == cityID) {
				return record;
			}
			if (record.childCities != null) {
				for (MKOLSearchRecord child : record.childCities) {
					if (child.cityID == cityID) {
						return child;
					}
				}
			}
		}
		return null;
	}
}
