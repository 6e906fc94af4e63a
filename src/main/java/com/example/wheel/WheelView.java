/*
 * Maps ScrollableView's pixel offset onto item indices, one item per mItemHeight, so item i is
 * current at offset i * mItemHeight. Because the snap step equals the item height, every rest
 * lands on an item. The adapter supplies the item count, which sets the scroll range and measured
 * width, and the text drawn for each item.
 */
package com.example.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.example.scroll.ScrollableView;
import com.example.wheel.adapter.WheelAdapter;

/**
 * A scroll wheel: the adapter's items one under the other, five in view, the current one in the
 * middle between two lines. Scrolling rests on an item; getCurrentValue() is its index.
 */
public class WheelView extends ScrollableView {

	private static final int VISIBLE_ITEMS = 5;

	private final int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private WheelAdapter mAdapter;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40 dp per item, which is 80 pixels at density 2.
		mItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/** Shows the adapter's items, the first one current. */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Goes back to the first item and asks for a new layout, because the measured width
		// depends on the items' text.
		setOffset(0);
		requestLayout();
	}

	/** Index of the item in the middle (0 while there are no items). */
	public int getCurrentValue() {
		int count = itemsCount();
		if (count == 0) {
			return 0;
		}
		// Rounds to the nearest item and clamps to the list, so an offset of 100 with 80-pixel
		// items gives index 1.
		return Math.max(0, Math.min(count - 1, Math.round((float) getOffset() / mItemHeight)));
	}

	/** Makes item index current at once, without a listener call. */
	public void select(int index) {
		setOffset(index * mItemHeight);
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected int getMaxOffset() {
		// With no items or one item the range is 0, so the wheel does not move.
		return Math.max(0, itemsCount() - 1) * mItemHeight;
	}

	@Override
	protected int getSnapStep() {
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < itemsCount(); i++) {
			textWidth = Math.max(textWidth, mTextPaint.measureText(mAdapter.getItem(i)));
		}
		// The widest item's text plus one item height of room on each side.
		int width = Math.round(textWidth) + 2 * mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
		float half = mItemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, mLinePaint);
		canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, mLinePaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// ascent is negative, so this shift puts the text's middle, not its baseline, on the
		// item's centre line.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		int current = getCurrentValue();
		for (int i = 0; i < itemsCount(); i++) {
			// Item i's centre: the current item sits at centerY, with the others spaced one item
			// height apart above and below it.
			float y = centerY + i * mItemHeight - getOffset();
			// Items more than one item height outside the view are skipped.
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			mTextPaint.setColor(i == current ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			canvas.drawText(mAdapter.getItem(i), centerX, y + baselineShift, mTextPaint);
		}
	}
}
