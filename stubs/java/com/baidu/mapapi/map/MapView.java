// Stands in for the Baidu map SDK class of this name: a plain view that draws its BaiduMap's
// overlays and location dot on a blank ground (no tiles), holds the shown info window as its only
// child above the window's point, and turns a drag into a map move and a tap into a marker or
// map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private boolean paused;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SDKInitializer.getContext();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		dot.setColor(0xFF3A7BDB);
	}

	public MapView(Context context, BaiduMapOptions options) {
		// The options argument is ignored here, unlike the SDK, which applies its settings to the
		// new map.
		this(context, (AttributeSet) null);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	/** A paused map draws nothing until onResume, as the SDK's stops rendering. */
	public void onPause() {
		paused = true;
		invalidate();
	}

	public void onDestroy() {
		map.destroy();
		removeAllViews();
	}

	void showInfoWindow(InfoWindow infoWindow) {
		removeAllViews();
		if (infoWindow != null && infoWindow.view != null && infoWindow.view.getParent() == null) {
			final InfoWindow.OnInfoWindowClickListener listener = infoWindow.listener;
			if (listener != null) {
				infoWindow.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onInfoWindowClick();
					}
				});
			}
			addView(infoWindow.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0 && map.infoWindow != null) {
			View child = getChildAt(0);
			Point p = map.getProjection().toScreenLocation(map.infoWindow.position);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paused) {
			return;
		}
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays) {
			overlay.draw(canvas, projection, this);
		}
		MyLocationData data = map.myLocationData;
		if (map.myLocationEnabled && data != null) {
			Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			// The dot keeps a fixed 8 dp radius whatever the accuracy, and no direction is drawn,
			// unlike the SDK's location layer, which shows an accuracy circle.
			canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, dot);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only one-finger drags and taps are read here; a second finger neither zooms nor rotates
		// the map, unlike the SDK's gestures.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
				map.dragStarted();
			}
			if (dragging) {
				map.draggedBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragEnded();
			} else {
				map.tapped(Math.round(event.getX()), Math.round(event.getY()));
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
