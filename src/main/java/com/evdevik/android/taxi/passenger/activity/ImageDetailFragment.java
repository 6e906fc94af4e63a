/*
 * One page of the full-size image viewer. newInstance stores the server-relative image path in the
 * fragment arguments, onCreate reads it back, onCreateView inflates the ImageView, and
 * onActivityCreated prefixes the path with api_http_url and asks AsyncImageLoader for the image.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;

/**
 * 大图查看的一页：显示一张图片。图片路径是服务器上的相对路径（如店铺描述图片），前面加api_http_url。
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	private String mImageUrl;
	private ImageView mImageView;

	/**
	 * Keeping the path in the arguments Bundle, not a field, lets it survive the fragment being
	 * recreated by the system.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built through newInstance; without arguments getArguments() is
		// null.
		mImageUrl = getArguments().getString(ARG_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The path is relative (e.g. a shop picture path), so the server base URL is prepended
		// here.
		String url = getString(R.string.api_http_url) + mImageUrl;
		Drawable cacheImage = AsyncImageLoader.getInstance().loadDrawable(url, new CallbackImpl(mImageView));
		// A drawable returned at once is shown directly; otherwise the view was handed to
		// CallbackImpl to receive the image later.
		if (cacheImage != null) {
			mImageView.setImageDrawable(cacheImage);
		}
	}
}
