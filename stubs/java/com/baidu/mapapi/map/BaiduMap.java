// Stands in for the Baidu map SDK class of this name: the state of one MapView (status, overlays,
// info window, location layer) kept in memory. Moving the map by code reports start, change and
// finish to the status listener on the main looper; a drag or tap on the MapView reports as it
// happens (see MapView.onTouchEvent).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Where a new map looks until it is moved: Beijing, as the SDK's maps start. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private int mapType = MAP_TYPE_NORMAL;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMapClickListener mapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.invalidate();
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		move(update, 0);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		move(update, 0);
	}

	/** The map ends up at the new status; the change is reported finished after durationMs. */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		move(update, durationMs);
	}

	private void move(MapStatusUpdate update, int durationMs) {
		setStatus(update.apply(status, view.getWidth(), view.getHeight()));
		final MapStatus moved = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(moved);
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChange(moved);
					statusChangeListener.onMapStatusChangeFinish(moved);
				}
			}
		}, durationMs);
	}

	private void setStatus(MapStatus next) {
		status = new MapStatus(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
		view.requestLayout();
		view.invalidate();
	}

	/** A finger started dragging the map. */
	void dragStarted() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	/** The dragging finger moved the map by (dx, dy) pixels. */
	void draggedBy(float dx, float dy) {
		Point centre = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
		setStatus(new MapStatus(getProjection().fromScreenLocation(centre), status.zoom));
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}

	void dragEnded() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** A tap at (x, y): the topmost marker there gets it, else the map. */
	void tapped(int x, int y) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).bounds(projection, view).contains(x, y)) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	/** Adds the overlay above those of the same or a lower zIndex. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		int at = overlays.size();
		while (at > 0 && overlays.get(at - 1).zIndex > overlay.zIndex) {
			at--;
		}
		overlays.add(at, overlay);
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		view.invalidate();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.showInfoWindow(infoWindow);
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.showInfoWindow(null);
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The MapView is gone: no more reports. */
	void destroy() {
		handler.removeCallbacksAndMessages(null);
		statusChangeListener = null;
		markerClickListener = null;
		mapClickListener = null;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
