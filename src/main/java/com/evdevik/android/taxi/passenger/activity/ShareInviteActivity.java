/*
 * Shows the passenger's invitation code, draws a QR code for their invite page and fetches how
 * many people they have invited. onCreate builds inviteUrl from the api_http_url resource plus the
 * passenger id. That one URL feeds the QR bitmap, the shared text and the saved image's
 * description. GetInviteCountTask replies through the Handler, and any reply hides the loading
 * animation shown while it runs. Clicks go through onViewClick, which dispatches by view id.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.task.GetInviteCountTask;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 邀请好友：我的邀请码（可复制）、邀请页 /app/shareInivte.jsp?id=乘客id 的二维码（点按保存到相册）、
 * 已邀请人数（getInviteCount.faces），"邀请好友"把邀请码和邀请页分享出去，"充值"进入 RechargeActivity。
 */
public class ShareInviteActivity extends Activity implements Handler.Callback, Constant {
	/**
	 * The side length in pixels of the square bitmap, which is also the size asked of the encoder,
	 * so each matrix cell maps to one pixel.
	 */
	private static final int QR_SIZE = 400;

	TextView tvTitle;
	TextView rightTv;
	LinearLayout backLayout;
	TextView invitationCodeTxt;
	Button inviteCountBtn;
	Button rechargeBtn;
	Button codeBtn;
	ImageView qrImageView;
	RelativeLayout qrLayout;
	GifView loadingGif;

	private MyApp myApp;
	private Handler handler;
	private String invitationCode;
	private String inviteUrl;
	private Bitmap qrBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_invite);
		ButterKnife.bind(this);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		tvTitle.setText("邀请好友");
		rightTv.setVisibility(View.GONE);
		// Needs a logged-in passenger; the code and id read here stay fixed for the life of the
		// screen.
		Passenger passenger = myApp.getCurPassenger();
		invitationCode = passenger.getInvitationCode();
		invitationCodeTxt.setText(invitationCode);
		inviteUrl = getResources().getString(R.string.api_http_url) + "/app/shareInivte.jsp?id=" + passenger.getId();
		// If encoding fails, the image stays empty and qrBitmap stays null, which saveQrImage
		// checks before saving.
		try {
			qrBitmap = createQRImage(inviteUrl);
			qrImageView.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		loadingGif.setGifImage(R.drawable.loading);
		if (myApp.isNetworkAvailable()) {
			loadingGif.setVisibility(View.VISIBLE);
			new Thread(new GetInviteCountTask(this, handler)).start();
		} else {
			loadingGif.setVisibility(View.GONE);
		}
	}

	/** 黑白二维码 */
	private static Bitmap createQRImage(String content) throws WriterException {
		// Pixel (x, y) goes to index y × 400 + x, row by row, black where the matrix bit is set;
		// for example x = 5, y = 2 lands at 2 × 400 + 5 = 805.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		// The stride equals the width, which matches the row-major array filled above.
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}

	void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.inviteCountBtn:
			share();
			break;
		case R.id.rechargeBtn:
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		case R.id.codeBtn:
			myApp.saveToClipBoard(invitationCode);
			myApp.displayToast("邀请码已复制");
			break;
		case R.id.qrLayout:
			saveQrImage();
			break;
		default:
			break;
		}
	}

	/** 分享邀请码和邀请页 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "邀请好友");
		intent.putExtra(Intent.EXTRA_TEXT, "我在用" + getResources().getString(R.string.app_name)
				+ "打车，注册时填我的邀请码" + invitationCode + "：" + inviteUrl);
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	private void saveQrImage() {
		if (qrBitmap == null) {
			return;
		}
		String uri = null;
		try {
			// insertImage returns the new image's URI string; a null result or any exception is
			// reported as a failed save.
			uri = MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "邀请二维码", inviteUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myApp.displayToast(uri != null ? "二维码已保存到相册" : "保存失败");
	}

	@Override
	public boolean handleMessage(Message msg) {
		loadingGif.setVisibility(View.GONE);
		switch (msg.what) {
		case 716:
			// msg.obj is joined into the label as it is, so the text shows whatever its toString
			// gives.
			inviteCountBtn.setText("邀请好友（已邀请" + msg.obj + "人）");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		return false;
	}
}
