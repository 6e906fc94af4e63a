/*
 * Full-screen activity that shows the Bitmap from the launching Intent's "bitmap" extra on a black
 * ImageView and closes on any tap. The image arrives as a Parcelable inside the Intent rather than
 * being loaded here.
 */
package com.evdevik.android.taxi.passenger.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏查看图片：显示extra "bitmap"（ActivityJointFounding的营业执照照片），点击关闭。
 */
public class ImageShowerFullPic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap((Bitmap) getIntent().getParcelableExtra("bitmap"));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
	}
}
