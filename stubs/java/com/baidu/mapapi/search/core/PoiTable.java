// Part of the Baidu SDK stand-ins (no SDK class): the places that the location and search
// stand-ins know, read once from the class-path table backend/poi.tsv (tab-separated, header
// name, address, province, city, city_code, district, lat, lng; coordinates bd09ll).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiTable {
	public static final class Place {
		public final String name, address, province, city, cityCode, district;
		public final LatLng location;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			province = f[2];
			city = f[3];
			cityCode = f[4];
			district = f[5];
			location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.address = address;
			info.city = city;
			info.location = location;
			return info;
		}

		/** A city named as the user says it ("深圳" or "深圳市"); null or empty is any city. */
		public boolean inCity(String cityName) {
			return cityName == null || cityName.length() == 0 || city.startsWith(cityName)
					|| cityName.startsWith(city);
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> places() {
		if (places == null) {
			List<Place> read = new ArrayList<Place>();
			InputStream in = PoiTable.class.getClassLoader().getResourceAsStream("backend/poi.tsv");
			if (in == null) {
				throw new IllegalStateException("backend/poi.tsv is not on the class path");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				reader.readLine();
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.trim().length() > 0) {
						read.add(new Place(line.split("\t")));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("cannot read backend/poi.tsv", e);
			}
			places = read;
		}
		return places;
	}

	/** The places within radius metres of point, nearest first. */
	public static List<Place> near(final LatLng point, double radius) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : places()) {
			if (distance(point, place.location) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return found;
	}

	/** The places of the city whose name or address holds the keyword, in table order. */
	public static List<Place> containing(String city, String keyword) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : places()) {
			if (place.inCity(city) && (place.name.contains(keyword) || place.address.contains(keyword))) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * The place of the city an address means: the one of that name, else one whose name or address
	 * the text holds or that holds the text (the longest such match wins); null when none does.
	 */
	public static Place find(String city, String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		address = address.trim();
		Place best = null;
		int bestScore = 0;
		for (Place place : places()) {
			if (!place.inCity(city)) {
				continue;
			}
			int score = 0;
			if (place.name.equals(address)) {
				score = Integer.MAX_VALUE;
			} else if (address.contains(place.name) || place.name.contains(address)) {
				score = 2 * Math.min(address.length(), place.name.length());
			} else if (address.contains(place.address) || place.address.contains(address)) {
				score = Math.min(address.length(), place.address.length());
			}
			if (score > bestScore) {
				best = place;
				bestScore = score;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
