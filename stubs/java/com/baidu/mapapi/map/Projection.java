// Stands in for the Baidu map SDK class of this name: converts between map points and view
// pixels (Web Mercator, 256 * 2^zoom pixels around the world, map centre at the view centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
	private final MapStatus status;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		double scale = scale(status.zoom);
		return new Point((int) Math.round((x(point.longitude) - x(status.target.longitude)) * scale + width / 2.0),
				(int) Math.round((y(point.latitude) - y(status.target.latitude)) * scale + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = scale(status.zoom);
		double px = x(status.target.longitude) + (point.x - width / 2.0) / scale;
		double py = y(status.target.latitude) + (point.y - height / 2.0) / scale;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
		return new LatLng(lat, px * 360 - 180);
	}

	/** The zoom at which bounds fills a width x height view; keep when the view has no size yet. */
	static float zoomToFit(LatLngBounds bounds, int width, int height, float keep) {
		double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
		double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
		if (width <= 0 || height <= 0) {
			return keep;
		}
		double fit = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
		return fit == Double.MAX_VALUE ? keep : (float) (Math.log(fit / 256) / Math.log(2));
	}

	private static double scale(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
