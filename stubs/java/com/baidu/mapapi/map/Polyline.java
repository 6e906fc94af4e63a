// Stands in for the Baidu map SDK class of this name: a line through points on the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Polyline(List<LatLng> points) {
		this.points = points;
		paint.setColor(0xAA3A7BDB);
		paint.setStrokeWidth(10);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	void draw(Canvas canvas, Projection projection, MapView view) {
		Point last = null;
		for (LatLng point : points) {
			Point p = projection.toScreenLocation(point);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			}
			last = p;
		}
	}
}
