/*
 * Puts a search sign in the left compound-drawable slot after ClearEditText has set up its clear
 * icon, keeping the other three slots so both icons show.
 */
package com.evdevik.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evdevik.android.taxi.passenger.R;

/**
 * A ClearEditText with a search sign at its left end.
 */
public class ClearEditTextAddSearchSign extends ClearEditText {

	public ClearEditTextAddSearchSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable search = getResources().getDrawable(R.drawable.search_start_sign);
		// Bounds must be set before setCompoundDrawables, which does not size the drawable.
		search.setBounds(0, 0, search.getIntrinsicWidth(), search.getIntrinsicHeight());
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(search, drawables[1], drawables[2], drawables[3]);
	}
}
