// Stands in for the Baidu map SDK sample class of this name: draws a driving route as one line on
// a BaiduMap and fits the map to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final BaiduMap map;
	private DrivingRouteLine route;
	private Overlay line;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	/** Draws the route, in place of what this overlay drew before. */
	public void addToMap() {
		removeFromMap();
		List<LatLng> points = points();
		if (points.size() >= 2) {
			line = map.addOverlay(new PolylineOptions().points(points));
		}
	}

	/** Takes the route this overlay drew off the map. */
	public void removeFromMap() {
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/** Moves the map so the whole route shows. */
	public void zoomToSpan() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (LatLng point : points) {
			bounds.include(point);
		}
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (route != null) {
			for (DrivingStep step : route.getAllStep()) {
				for (LatLng point : step.getWayPoints()) {
					if (points.isEmpty() || points.get(points.size() - 1) != point) {
						points.add(point);
					}
				}
			}
		}
		return points;
	}
}
