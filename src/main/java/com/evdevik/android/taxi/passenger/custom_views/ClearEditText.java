/*
 * The icon sits in the right compound-drawable slot. Its visibility is recomputed from enabled
 * state, focus and length whenever the text, focus or enabled state changes. onTouchEvent checks
 * that slot to decide whether a lifted finger landed on the icon.
 */
package com.evdevik.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evdevik.android.taxi.passenger.R;

/**
 * An EditText with a clear icon at its right end, shown while it is enabled, focused and holds
 * text; a tap on the icon empties it.
 */
public class ClearEditText extends EditText {

	private final Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.txt_clear_ico);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to the
		// icon's intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		updateClearIcon();
	}

	public void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only the right slot is
		// swapped.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	private void updateClearIcon() {
		setClearIconVisible(isEnabled() && hasFocus() && length() > 0);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// If this runs from the superclass constructor, mClearDrawable is still null, so the
		// update waits until the icon exists.
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A lift counts as a tap on the icon when the icon is shown and x is within the icon's
		// width of the right padding edge. For example, width 300, right padding 10 and icon width
		// 40 give x >= 250; the vertical position is not checked. Returning true keeps the lift
		// from normal text handling.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
