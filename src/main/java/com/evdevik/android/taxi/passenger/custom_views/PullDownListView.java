/*
 * Touches go first through onInterceptTouchEvent. It takes over a gesture once the list is at its
 * top and the finger has moved down past the touch slop. onTouchEvent then tracks the pull at half
 * the finger's travel and decides on release. mState and mLoadingMore keep refresh and load more
 * apart: neither starts while the other runs, and both need a listener. The header and footer are
 * plain labels inside non-selectable ListView header and footer rows.
 */
package com.evdevik.android.taxi.passenger.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

/**
 * A list (mListView) that refreshes when pulled down from its top and loads more at its end.
 * Row 0 of mListView is the pull header, so the adapter's item i is at position i + 1. Pulled far
 * enough and let go, it calls onRefresh(); with auto load more, a scroll that stops at the last
 * row calls onLoadMore(), otherwise a tap on the footer row does. Each call shows its state until
 * onRefreshComplete() / onLoadMoreComplete().
 */
public class PullDownListView extends FrameLayout {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;

	/**
	 * Public so callers reach the inner ListView directly; its positions count the header row.
	 */
	public ListView mListView;
	private final TextView mHeaderLabel;
	private final TextView mFooterLabel;
	/**
	 * Minimum downward move before a pull is recognised, taken from the platform's scaled touch
	 * slop.
	 */
	private final int mTouchSlop;
	/**
	 * Pull distance at or past which a release refreshes: 60 dp in pixels, e.g. 120 px at density
	 * 2. A quarter of it, 30 px there, is the label padding.
	 */
	private final int mRefreshDistance;
	private OnRefreshListioner mRefreshListioner;
	private boolean mAutoLoadMore;
	private boolean mLoadingMore;
	private int mState = IDLE;
	private float mDownY;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics()));
		int padding = mRefreshDistance / 4;

		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout header = new LinearLayout(context);
		mHeaderLabel = new TextView(context);
		mHeaderLabel.setGravity(Gravity.CENTER);
		mHeaderLabel.setPadding(0, padding, 0, padding);
		mHeaderLabel.setVisibility(View.GONE);
		header.addView(mHeaderLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added in the constructor, so the header sits at position 0 ahead of any adapter; false
		// makes it unselectable.
		mListView.addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterLabel = new TextView(context);
		mFooterLabel.setGravity(Gravity.CENTER);
		mFooterLabel.setPadding(0, padding, 0, padding);
		mFooterLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footer, null, false);
		// Auto load more starts off, so the footer starts visible with the seen-more label.
		showFooter();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last position visible; getCount includes the
				// header and footer, so that is the footer row.
				if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setRefreshListioner(OnRefreshListioner refreshListioner) {
		mRefreshListioner = refreshListioner;
	}

	/** true: loads more when a scroll stops at the end; false: when the footer row is tapped. */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		showFooter();
	}

	public void onRefreshComplete() {
		mState = IDLE;
		mHeaderLabel.setVisibility(View.GONE);
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		showFooter();
	}

	private void startLoadMore() {
		// Allows one load at a time, none during a refresh, and none without a listener.
		if (mLoadingMore || mState == REFRESHING || mRefreshListioner == null) {
			return;
		}
		mLoadingMore = true;
		showFooter();
		mRefreshListioner.onLoadMore();
	}

	private void showFooter() {
		// While loading, the footer shows even in auto mode so progress is visible; when idle in
		// auto mode it is hidden.
		if (mLoadingMore) {
			mFooterLabel.setText(R.string.loading);
			mFooterLabel.setVisibility(View.VISIBLE);
		} else {
			mFooterLabel.setText(R.string.seen_more);
			mFooterLabel.setVisibility(mAutoLoadMore ? View.GONE : View.VISIBLE);
		}
	}

	private boolean atTop() {
		// At top means position 0 is first visible and its top is not scrolled above the list
		// padding; an empty list counts as at top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	private void showPull(float distance) {
		mHeaderLabel.setVisibility(View.VISIBLE);
		mHeaderLabel.setText(distance >= mRefreshDistance ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
		int padding = mRefreshDistance / 4;
		// The header's top padding grows with the pull, pushing the list down with the finger; an
		// upward drag adds nothing.
		mHeaderLabel.setPadding(0, padding + Math.round(Math.max(0, distance)), 0, padding);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records where the gesture started; returning false lets the list keep the touch
			// until a pull is recognised.
			mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// A pull needs an idle state, a listener, no load more running, the list at its top
			// and a downward move beyond the slop. Returning true sends the later events of this
			// gesture to onTouchEvent.
			if (mState == IDLE && mRefreshListioner != null && !mLoadingMore && atTop()
					&& ev.getY() - mDownY > mTouchSlop) {
				mState = PULLING;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an active pull, the frame handles touches as usual.
		if (mState != PULLING) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's travel from the down point, e.g. a 250 px drag gives 125 px, which
		// passes a 120 px refresh distance.
		float distance = (ev.getY() - mDownY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showPull(distance);
			return true;
		case MotionEvent.ACTION_UP:
			// Far enough: the state becomes REFRESHING, the refreshing label shows at normal
			// padding and onRefresh is called. The state stays until onRefreshComplete.
			if (distance >= mRefreshDistance) {
				mState = REFRESHING;
				mHeaderLabel.setText(R.string.pull_to_refresh_refreshing_label);
				int padding = mRefreshDistance / 4;
				mHeaderLabel.setPadding(0, padding, 0, padding);
				mRefreshListioner.onRefresh();
			} else {
				// Too short: the header hides and the state returns to IDLE without a refresh.
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture also resets the header and state.
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}
}
