package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
 * a FrameLayout with the menu behind on the left and the activity's content above it. Showing the
 * menu moves the content right until only the behind offset of it is left in view; a touch on that
 * strip closes the menu again. Only the members the app calls.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private final int mTouchSlop;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private boolean mMenuShowing;
	private float mDownX;
	private float mDownY;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT: the menu lies on the left. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("mode must be LEFT");
		}
	}

	/** TOUCHMODE_NONE: a swipe on the content does not open the menu; any other value: a swipe right does. */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setMenu(int layoutResId) {
		mMenuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, true);
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Only SLIDING_CONTENT: moves the activity's content view into this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mContentFrame.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu() {
		mMenuFrame.setVisibility(View.VISIBLE);
		mContentFrame.setTranslationX(menuWidth());
		if (!mMenuShowing) {
			mMenuShowing = true;
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
		}
	}

	public void showContent() {
		mContentFrame.setTranslationX(0);
		mMenuFrame.setVisibility(View.INVISIBLE);
		if (mMenuShowing) {
			mMenuShowing = false;
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMenuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mContentFrame.setTranslationX(menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing && ev.getX() >= menuWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			return !mMenuShowing && mTouchModeAbove != TOUCHMODE_NONE
					&& dx > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return mMenuShowing ? ev.getX() >= menuWidth() : mTouchModeAbove != TOUCHMODE_NONE;
		case MotionEvent.ACTION_UP:
			if (mMenuShowing) {
				showContent();
			} else if (ev.getX() - mDownX > mTouchSlop) {
				showMenu();
			}
			return true;
		default:
			return true;
		}
	}
}
