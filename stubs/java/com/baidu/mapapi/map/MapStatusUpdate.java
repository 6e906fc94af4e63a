// Stands in for the Baidu map SDK class of this name: a change of the map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	private final MapStatus status;
	private final float zoomBy;
	private final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, float zoomBy, LatLngBounds bounds) {
		this.status = status;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
	}

	/** The status after this update, on a map of width x height pixels now at current. */
	MapStatus apply(MapStatus current, int width, int height) {
		LatLng target = current.target;
		float zoom = current.zoom + zoomBy;
		if (status != null) {
			if (status.target != null) {
				target = status.target;
			}
			if (!Float.isNaN(status.zoom)) {
				zoom = status.zoom;
			}
		}
		if (bounds != null) {
			target = bounds.getCenter();
			zoom = Projection.zoomToFit(bounds, width, height, current.zoom);
		}
		return new MapStatus(target, zoom);
	}
}
