/*
 * Displays the current passenger's QR code for a share link, and offers to save it to the phone's
 * gallery. The link is the API base URL plus a page path and the passenger id. The image is cached
 * as a JPEG in the app's files directory, and any existing file is reused as is. If no file exists
 * yet, a background thread builds a 400×400 code, with the passenger's downloaded icon as a logo
 * when an icon path is set. It then hands the bitmap to the UI thread. Tapping the image opens a
 * confirm dialog whose submit button saves the cached file.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.File;

public class QrCodeActivity extends Activity {
	MyApp myApp;

	private ImageView qrImageView;
	private RelativeLayout qrLayout;
	private String qrFilePath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		myApp = (MyApp) getApplication();
		findViews();
		setListeners();
	}

	private void findViews() {
		qrImageView = (ImageView) findViewById(R.id.qrImageView);
		qrLayout = (RelativeLayout) findViewById(R.id.qrLayout);
		String url = getResources().getString(R.string.api_http_url);
		final String targetUrl = url
				+ "/app/shareInivte.jsp?id="+myApp.getCurPassenger().getId();
		final Passenger curPassenger = myApp.getCurPassenger();
		// The cache name is the icon path's last segment without its extension, or the phone
		// number when there is no icon. For example, "/up/icons/abc.png" gives "abc", then
		// "qr_abc.jpg". A path with no "/" or no "." keeps the whole string for that part.
		String qrname = curPassenger.getPhoneNum();
		if (!TextUtils.isEmpty(curPassenger.getIconPath())) {
			String iconName = curPassenger.getIconPath().substring(
					curPassenger.getIconPath().lastIndexOf("/") + 1);
			int dot = iconName.lastIndexOf(".");
			qrname = dot >= 0 ? iconName.substring(0, dot) : iconName;
		}
		System.out.println("qcname:" + qrname);
		qrFilePath = getFileRoot(this) + File.separator + "qr_" + qrname
				+ ".jpg";
		File qcFile = new File(qrFilePath);
		if (!qcFile.exists()) {
			System.out.println("create qrcode ");
			// Generation and the logo download run off the main thread. Only setImageBitmap goes
			// back through runOnUiThread, and only when creation reports success.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = getResources().getString(R.string.api_http_url);
					if (TextUtils.isEmpty(curPassenger.getIconPath())) {
						boolean success = Utils.createQRImage(targetUrl, 400,
								400, null, qrFilePath);
						if (success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									qrImageView.setImageBitmap(BitmapFactory
											.decodeFile(qrFilePath));
								}
							});
						}
					} else {
						String imageUrl = url + curPassenger.getIconPath();
						Bitmap logoBitmap = Utils.returnBitmap(imageUrl);
						boolean success = Utils.createQRImage(targetUrl,
								400, 400, logoBitmap, qrFilePath);
						if (success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									qrImageView.setImageBitmap(BitmapFactory
											.decodeFile(qrFilePath));
								}
							});
						}
					}
				}
			}).start();
		} else {
			System.out.println("qrcode is exists");
			qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
		}
	}

	private void setListeners() {
		qrLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 短按事件
				showDialogComfirm();
			}
		});
		findViewById(R.id.cancelLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@SuppressLint("NewApi")
	private String getFileRoot(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	private void showDialogComfirm() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window because AlertDialog fills its window
		// when first shown and would replace an earlier layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_comfirm_msg);
		TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
		messageTv.setText("保存到手机相册吗？");
		LinearLayout cancelLayout = (LinearLayout) window
				.findViewById(R.id.cancelLayout);
		LinearLayout submitLayout = (LinearLayout) window
				.findViewById(R.id.submitLayout);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 短按事件
				dlg.cancel();
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 短按事件
				dlg.cancel();
				// Reads the image from disk again. If generation has not finished or failed,
				// decodeFile returns null and null is what gets passed on.
				Utils.saveImageToGallery(QrCodeActivity.this,
						BitmapFactory.decodeFile(qrFilePath));
			}
		});
	}
}
