// Stands in for the Baidu map SDK class of this name: an icon on the map, its bottom centre at
// its position.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Where the icon lies on the view. */
	Rect bounds(Projection projection, MapView view) {
		Bitmap bitmap = icon.bitmap(view.getContext());
		Point p = projection.toScreenLocation(position);
		int w = bitmap == null ? 0 : bitmap.getWidth(), h = bitmap == null ? 0 : bitmap.getHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, Projection projection, MapView view) {
		Bitmap bitmap = icon.bitmap(view.getContext());
		if (bitmap != null) {
			Rect r = bounds(projection, view);
			canvas.drawBitmap(bitmap, r.left, r.top, null);
		}
	}
}
