/*
 * Adapts AsyncImageLoader's callback to an ImageView. A loaded Drawable replaces the shown image,
 * and a null from a failed download leaves the current one in place. The loader posts the call to
 * the main thread, so touching the view here is allowed.
 */
package com.evdevik.android.taxi.passenger.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片下载完成后显示到ImageView；下载失败时保留原来的图片
 */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {

	private final ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		}
	}
}
