/*
 * Each button starts a camera or gallery activity through pick. onActivityResult turns the reply
 * into a bitmap, crops it to a square unless isFullPic is set, stores it in MyApp and finishes
 * with RESULT_OK. Nothing goes back in the Intent, so callers must read the bitmap from MyApp.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.InputStream;

/**
 * 选择照片：拍照或从相册选取。选中的图片放入MyApp.setSelectAlbumPhotoBitmap，并以RESULT_OK返回
 * （调用方请求码1581，在onActivityResult里取myApp.getSelectAlbumPhotoBitmap()）。
 * extra "isFullPic"为true时保留整张图片（商家图片），否则居中裁成正方形头像。
 */
public class ActivityPictureChoice extends Activity {
	/**
	 * These codes only tell camera replies from gallery replies inside this activity.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** 头像边长 */
	private static final int AVATAR_SIZE = 300;
	/** 整图最长边 */
	private static final int FULL_PIC_MAX = 1280;

	private Button takePhotoBtn;
	private Button chooseBtn;
	private Button cancelBtn;
	private MyApp myApp;
	private boolean isFullPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picture_choice);
		myApp = (MyApp) getApplication();
		isFullPic = getIntent().getBooleanExtra("isFullPic", false);

		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		chooseBtn = (Button) findViewById(R.id.btn_choose);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						REQUEST_ALBUM);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void pick(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// Without an app for the intent, the screen stays open with a toast.
			myApp.displayToast(requestCode == REQUEST_CAMERA ? "没有可用的相机" : "没有可用的相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel or missing data returns without finishing, so the user can try again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bm = null;
		if (requestCode == REQUEST_CAMERA) {
			// 未指定输出文件时，相机把照片缩略图放在"data"里
			Bundle extras = data.getExtras();
			if (extras != null) {
				bm = (Bitmap) extras.get("data");
			}
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			bm = decode(data.getData());
		}
		if (bm == null) {
			myApp.displayToast("读取图片失败");
			return;
		}
		// With isFullPic set, the bitmap is stored as decoded, without a crop.
		myApp.setSelectAlbumPhotoBitmap(isFullPic ? bm : cropSquare(bm));
		setResult(RESULT_OK);
		finish();
	}

	/** 按最长边不超过FULL_PIC_MAX的比例解码相册图片 */
	private Bitmap decode(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the size, so a large photo is not loaded in full just to
			// be measured.
			bounds.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			int sample = 1;
			// The sample factor doubles until the longest side fits; for a 4000x3000 photo, 4000,
			// 2000, then 1000 fits, so the factor is 4 and the result is about 1000x750.
			while (Math.max(bounds.outWidth, bounds.outHeight) / sample > FULL_PIC_MAX) {
				sample *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 居中裁成正方形，边长不超过AVATAR_SIZE */
	private Bitmap cropSquare(Bitmap bm) {
		// Example: 640x480 gives side 480 and an x offset of 80, and the square is scaled to
		// 300x300; a 400x300 image keeps its 300x300 square unscaled.
		int side = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2,
				(bm.getHeight() - side) / 2, side, side);
		if (side > AVATAR_SIZE) {
			square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
		}
		return square;
	}
}
