// Stands in for the Baidu search SDK class of this name, over the stand-in place table: a
// driving route is one line through from, the pass-by points and to; each leg is the straight
// distance times ROAD_FACTOR, driven at AVERAGE_SPEED. A point given by name is the place the
// name means in its city (RESULT_NOT_FOUND when there is none). The result reaches the listener
// on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	private static final double ROAD_FACTOR = 1.3;
	private static final double AVERAGE_SPEED = 30 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(final DrivingRoutePlanOption option) {
		if (destroyed || option.from == null || option.to == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				DrivingRouteResult result = new DrivingRouteResult(route(option));
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	private static List<DrivingRouteLine> route(DrivingRoutePlanOption option) {
		List<PlanNode> nodes = new ArrayList<PlanNode>();
		nodes.add(option.from);
		nodes.addAll(option.passBy);
		nodes.add(option.to);
		List<LatLng> points = new ArrayList<LatLng>();
		for (PlanNode node : nodes) {
			LatLng point = locate(node);
			if (point == null) {
				return null;
			}
			points.add(point);
		}
		double metres = 0;
		List<DrivingStep> steps = new ArrayList<DrivingStep>();
		for (int i = 1; i < points.size(); i++) {
			metres += PoiTable.distance(points.get(i - 1), points.get(i)) * ROAD_FACTOR;
			List<LatLng> leg = new ArrayList<LatLng>();
			leg.add(points.get(i - 1));
			leg.add(points.get(i));
			steps.add(new DrivingStep(leg));
		}
		String title = name(option.from, points.get(0)) + " - " + name(option.to, points.get(points.size() - 1));
		return Collections.singletonList(
				new DrivingRouteLine(title, (int) Math.round(metres), (int) Math.round(metres / AVERAGE_SPEED), steps));
	}

	private static LatLng locate(PlanNode node) {
		if (node.location != null) {
			return node.location;
		}
		PoiTable.Place place = PoiTable.find(node.city, node.name);
		return place == null ? null : place.location;
	}

	/** The node's own name, else the nearest known place's, else its coordinates. */
	private static String name(PlanNode node, LatLng point) {
		if (node.name != null) {
			return node.name;
		}
		List<PoiTable.Place> near = PoiTable.near(point, 1000);
		return near.isEmpty() ? point.latitude + "," + point.longitude : near.get(0).name;
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
