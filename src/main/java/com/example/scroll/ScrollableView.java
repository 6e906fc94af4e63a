/*
 * Drag-and-fling vertical scrolling for a custom-drawn view. Subclasses give the range and snap
 * step and draw from getOffset(); this class owns the offset. While a finger drags, touch events
 * move the offset directly. On release, a Scroller animation, advanced once per frame by
 * mSettleStep, carries the offset to a snapped target, and the listener is called when that
 * animation finishes. setOffset and a new touch cancel a pending animation, and with it that
 * listener call.
 */
package com.example.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A view whose content scrolls vertically by drag and fling, between 0 and getMaxOffset(), and
 * always comes to rest on a multiple of getSnapStep(). A tap moves the point tapped to the middle.
 * The scroll listener hears each time the content comes to rest after a touch.
 */
public abstract class ScrollableView extends View {

	public interface ScrollListener {
		void onScrollEnd(View view);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private ScrollListener mScrollListener;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	/**
	 * The current scroll in pixels, kept between 0 and getMaxOffset() by clamp.
	 */
	private int mOffset;

	private final Runnable mSettleStep = new Runnable() {
		@Override
		public void run() {
			// Each frame copies the scroller's position into mOffset and reposts itself until the
			// scroller is done.
			if (mScroller.computeScrollOffset()) {
				mOffset = mScroller.getCurrY();
				invalidate();
			}
			if (mScroller.isFinished()) {
				notifyScrollEnd();
			} else {
				postOnAnimation(this);
			}
		}
	};

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public void setScrollListener(ScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	/** How far the content is scrolled, in pixels. */
	protected int getOffset() {
		return mOffset;
	}

	/** Scrolls at once to offset (kept in range), stopping any movement, with no listener call. */
	protected void setOffset(int offset) {
		stopSettling();
		mOffset = clamp(offset);
		invalidate();
	}

	protected abstract int getMaxOffset();

	protected abstract int getSnapStep();

	private int clamp(int offset) {
		return Math.max(0, Math.min(getMaxOffset(), offset));
	}

	private int snap(int offset) {
		int step = getSnapStep();
		// Rounds to the nearest step, then clamps. With a step of 40, 95 gives 80 and 100 gives
		// 120. A step of 0 or less turns snapping off.
		return clamp(step <= 0 ? offset : Math.round((float) offset / step) * step);
	}

	private void stopSettling() {
		removeCallbacks(mSettleStep);
		mScroller.forceFinished(true);
	}

	private void settleAt(int target) {
		// startScroll takes a distance, so this passes the snapped target minus the current
		// offset.
		mScroller.startScroll(0, mOffset, 0, snap(target) - mOffset);
		postOnAnimation(mSettleStep);
	}

	private void notifyScrollEnd() {
		if (mScrollListener != null) {
			mScrollListener.onScrollEnd(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopSettling();
			mDownY = mLastY = event.getY();
			mDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over a gesture that started here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Moving the finger up raises the offset, which scrolls the content up.
				mOffset = clamp(mOffset + Math.round(mLastY - event.getY()));
				mLastY = event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// A tap moves the offset by the tap's distance from the middle before snapping.
				// For example, with height 200 a tap at y 160 adds 60.
				settleAt(mOffset + Math.round(event.getY() - getHeight() / 2f));
			} else {
				// Velocity in pixels per second, capped at the system maximum.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = Math.round(mVelocityTracker.getYVelocity());
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// The velocity is negated because an upward fling (negative y speed) must
					// raise the offset. The end point is then snapped, so a fling also comes to
					// rest on a step.
					mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, getMaxOffset());
					mScroller.setFinalY(snap(mScroller.getFinalY()));
					postOnAnimation(mSettleStep);
				} else {
					settleAt(mOffset);
				}
			}
			recycleVelocityTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			settleAt(mOffset);
			recycleVelocityTracker();
			return true;
		default:
			return true;
		}
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending frame so the animation stops stepping once the view is off the window.
		removeCallbacks(mSettleStep);
		super.onDetachedFromWindow();
	}
}
