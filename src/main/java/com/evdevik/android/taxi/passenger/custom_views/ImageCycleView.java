/*
 * Builds a full-size image and a bottom bar with a name and dots in code; setImageResources then
 * swaps in the advert lists and starts at the first advert. show updates mPosition, the image, the
 * name and the dot states together. The mNext runnable calls show with the next index, wrapping to
 * 0, and reposts itself. The timer is posted when there is more than one advert and the view is
 * attached. It is cancelled on detach or when new lists arrive.
 */
package com.evdevik.android.taxi.passenger.custom_views;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

/**
 * An advert carousel: shows the adverts one at a time, each with its name and a row of dots
 * marking which one shows, and moves on to the next every few seconds while it is on screen. The
 * listener loads each image and hears taps on it.
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	/**
	 * Time each advert stays before the next one, in milliseconds.
	 */
	private static final long CYCLE_MILLIS = 4000;

	private final ImageView mImageView;
	private final TextView mNameView;
	private final LinearLayout mDotLayout;
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ArrayList<String> mImageNames = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	private int mPosition;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Wraps around, e.g. with 3 adverts position 2 goes to 0; mNext is only posted when
			// there are at least two URLs.
			show((mPosition + 1) % mImageUrls.size());
			// Reposting from inside run keeps the cycle going until removeCallbacks cancels it.
			postDelayed(this, CYCLE_MILLIS);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check keeps a tap on an empty carousel from reporting a position.
				if (mListener != null && !mImageUrls.isEmpty()) {
					mListener.onImageClick(mPosition, v);
				}
			}
		});
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// Translucent black (ARGB) behind the name and dots.
		bar.setBackgroundColor(0x66000000);
		// 4 dp in pixels, e.g. density 2.0 gives 8 px.
		int padding = Math.round(4 * getResources().getDisplayMetrics().density);
		bar.setPadding(padding, padding, padding, padding);
		mNameView = new TextView(context);
		mNameView.setTextColor(Color.WHITE);
		// Zero width with weight 1 lets the name take all the width the dots leave.
		bar.addView(mNameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDotLayout = new LinearLayout(context);
		bar.addView(mDotLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * Shows these adverts (imageNameList.get(i) names imageUrlList.get(i)) from the first; layout,
	 * the block holding the carousel, is shown when there are adverts and hidden when there are none.
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ArrayList<String> imageNameList,
			ImageCycleViewListener listener, LinearLayout layout) {
		// Cancels the pending switch first, so the old cycle cannot call show on the new lists.
		removeCallbacks(mNext);
		mImageUrls = imageUrlList;
		mImageNames = imageNameList;
		mListener = listener;
		// One dot per URL is rebuilt on every call; show sets their images.
		mDotLayout.removeAllViews();
		int margin = Math.round(3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mImageUrls.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mDotLayout.addView(dot, lp);
		}
		// layout is the caller's container, hidden when there are no adverts. When there are
		// adverts, listener must not be null, because show calls displayImage.
		layout.setVisibility(mImageUrls.isEmpty() ? View.GONE : View.VISIBLE);
		if (!mImageUrls.isEmpty()) {
			show(0);
			if (mImageUrls.size() > 1) {
				postDelayed(mNext, CYCLE_MILLIS);
			}
		}
	}

	private void show(int position) {
		mPosition = position;
		mListener.displayImage(mImageUrls.get(position), mImageView);
		// There may be fewer names than URLs; an advert with no name shows an empty label.
		mNameView.setText(position < mImageNames.size() ? mImageNames.get(position) : "");
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			((ImageView) mDotLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer when the view comes back to a window; removing first prevents two
		// copies of mNext running at once.
		if (mImageUrls.size() > 1) {
			removeCallbacks(mNext);
			postDelayed(mNext, CYCLE_MILLIS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the cycle so it does not keep posting while off screen.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
