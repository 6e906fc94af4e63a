package com.example.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view made from a layout: inflates onInitLayoutResId() into itself, sets the @ViewInject fields
 * from it, then calls onInit(), all while being constructed.
 */
public abstract class BaseLayout extends FrameLayout {

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(onInitLayoutResId(), this, true);
		ViewInjection.inject(this, this);
		onInit();
	}

	protected abstract int onInitLayoutResId();

	protected abstract void onInit();
}
