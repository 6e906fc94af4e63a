// Stands in for the Baidu map SDK class of this name: something drawn on a BaiduMap.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	abstract void draw(Canvas canvas, Projection projection, MapView view);
}
