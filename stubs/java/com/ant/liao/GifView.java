package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifView library's view (com.ant.liao.GifView): shows the GIF resource it is
 * given, as its first frame (decoded by BitmapFactory), without animating it. Only the members
 * the app calls.
 */
public class GifView extends ImageView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}
}
