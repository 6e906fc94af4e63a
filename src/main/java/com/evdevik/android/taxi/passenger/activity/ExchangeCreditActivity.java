/*
 * Shows a form for exchanging credits for the item given in the launching intent's
 * "materialDetail" extra, and sends the exchange on a background thread. onCreate reads that
 * extra; findViews binds the views and the balance, setListeners wires the actions, and
 * processData fills in the item name, its amount and the current passenger's name, phone and
 * address. processData needs both the extra and a current passenger. The exchange button checks
 * the fields and the network, then starts an ExchangeCreditTask, and replies come back through a
 * Handler that calls this activity. On success a GetClientDetailTask reloads the passenger, and
 * code 20006 finishes the screen with RESULT_OK.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterMaterial;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Material;
import com.evdevik.android.taxi.passenger.entity.MaterialDetail;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.task.ExchangeCreditTask;
import com.evdevik.android.taxi.passenger.task.GetClientDetailTask;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class ExchangeCreditActivity extends Activity implements Callback,
		Constant {
	/**
	 * Public so that tasks given this activity can post replies that run handleMessage on the main
	 * thread, where the Handler was created.
	 */
	public Handler getHandler() {
		return handler;
	}

	Handler handler;
	MyApp myApp;
	Thread thread;
	private LinearLayout backLayout;
	private LinearLayout duihuanLayout;
	private ProgressDialog dialog = null;
	private AdapterMaterial adapterMaterial;
	private List<Material> list;
	private PageList pageList;
	private Button moreBtn;
	private View moreView;
	private ProgressBar morePb;
	private TextView tvLoading;
	TextView tvTitle;
	MaterialDetail materialDetail = null;
	Material material;

	private TextView materialNameTxt;
	private TextView materialCreditTxt;
	private TextView balanceTxt;

	private ClearEditText receiverEdit;
	private ClearEditText mobileEdit;
	private ClearEditText addressEdit;
	private ClearEditText marksEdit;

	public ImageView imageView;
	InputMethodManager manager;// 软键盘管理类
	Button leftBtn;
	TextView detailTxt;
	private ListView listView;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_info);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		// Read before findViews and processData; processData dereferences it without a check, so
		// this screen must be started with the extra.
		materialDetail = (MaterialDetail) getIntent().getSerializableExtra(
				"materialDetail");
		findViews();
		setListeners();
		processData();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.post_info_title));

		materialCreditTxt = (TextView) findViewById(R.id.materialCreditTxt);
		materialNameTxt = (TextView) findViewById(R.id.materialNameTxt);
		balanceTxt = (TextView) findViewById(R.id.balanceTxt);

		receiverEdit = (ClearEditText) findViewById(R.id.receiverEdit);
		mobileEdit = (ClearEditText) findViewById(R.id.mobileEdit);

		marksEdit = (ClearEditText) findViewById(R.id.marksEdit);
		addressEdit = (ClearEditText) findViewById(R.id.addressEdit);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		duihuanLayout = (LinearLayout) findViewById(R.id.duihuanLayout);
		imageView = (ImageView) findViewById(R.id.imageView);
		// The balance is set only when logged in; otherwise the text from the layout stays.
		if (myApp.isLogin()) {
			balanceTxt.setText(myApp.getCurPassenger().getCredits());
		}
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
	}

	private void processData() {
		System.out.println("processData materialDetail.KingtouAmount()==="
				+ materialDetail.getKingtouAmount());
		materialNameTxt.setText(materialDetail.getMaterialName());
		// A null or blank amount is shown as "0", e.g. "  " shows 0 while "120" shows 120.
		materialCreditTxt
				.setText((materialDetail.getKingtouAmount() == null)
						|| (materialDetail.getKingtouAmount().trim().length() == 0) ? "0"
						: materialDetail.getKingtouAmount());

		// Unlike findViews, these lines do not check isLogin, so a current passenger must exist
		// here.
		receiverEdit.setText(myApp.getCurPassenger().getName());
		mobileEdit.setText(myApp.getCurPassenger().getPhoneNum());

		addressEdit.setText(myApp.getCurPassenger().getAddress());
	}

	protected void showProgressDialog() {

		dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private void setListeners() {
		// 返回
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 兑换
		duihuanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = receiverEdit.getText().toString();
				String address = addressEdit.getText().toString();
				String phone = mobileEdit.getText().toString();

				// The remarks field is optional and is never checked.
				String marks = marksEdit.getText().toString();

				// Each required field is checked twice: TextUtils.isEmpty catches an empty field,
				// and when CommMethod.isEmpty also reports the text empty, the field is cleared as
				// well. Fields are checked in the order recipient, phone, address, and only the
				// first failure is shown.
				if (TextUtils.isEmpty(name)) {
					myApp.displayToast("请输入收件人");
				} else if (CommMethod.isEmpty(name)) {
					myApp.displayToast("请输入收件人");
					receiverEdit.setText("");
				} else if (TextUtils.isEmpty(phone)) {
					myApp.displayToast("请输入联系电话");
				} else if (CommMethod.isEmpty(phone)) {
					myApp.displayToast("请输入联系电话");
					mobileEdit.setText("");
				} else {
					if (TextUtils.isEmpty(address)) {
						myApp.displayToast("请输入收件地址");
					} else if (CommMethod.isEmpty(address)) {
						myApp.displayToast("请输入收件地址");
						addressEdit.setText("");
					} else {
						if (!myApp.isNetworkAvailable()) {
							myApp.displayToast(getResources().getString(
									R.string.no_network));
						} else {
							// Only one exchange thread runs at a time. While an earlier one is still
							// alive, no new one is started.
							if (thread != null && thread.isAlive()) {
								myApp.displayToast("正在请求，请稍后…");
								return;
							}
							// The dialog is shown only once a thread is sure to start, so each
							// started thread has one dialog for a reply to close.
							showProgressDialog();
							thread = new Thread(new ExchangeCreditTask(
									ExchangeCreditActivity.this, materialDetail,
									name, address, phone, marks));
							thread.start();
						}
					}
				}
			}
		});
		// These three listeners consume a hardware Enter key event so that Enter does nothing in
		// these fields; editor actions that come with no key event (null) return false and get the
		// default handling.
		receiverEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		addressEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		marksEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every listed code except 20006 closes the wait dialog first; codes not listed leave the
		// dialog as it is.
		switch (msg.what) {
		case 501:
			closeWaitDialog();
			myApp.displayToast("金豆兑换成功！");
			// 重新获取个人信息
			if (myApp.isLogin()) {
				// The dialog is already closed, so the reload runs with no progress indicator;
				// 20006 is the code on which this screen returns RESULT_OK with an empty Intent
				// and closes.
				new Thread(new GetClientDetailTask(
						ExchangeCreditActivity.this, "exchangeCredit"))
						.start();
			}

			break;
		case 508:
			closeWaitDialog();
			myApp.displayToast("金豆不足！");
			break;
		case 502:
			closeWaitDialog();
			myApp.displayToast("金豆兑换失败！");
			break;
		case 505:
			closeWaitDialog();
			myApp.displayToast("金豆值非法，必须为整型！");
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 20006:
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Unlike showProgressDialog, cancelling this dialog also finishes the activity; both write the
	 * same dialog field, which closeWaitDialog dismisses.
	 */
	protected void showWaitDialog(String msg) {

		dialog = ProgressDialog.show(this, null, msg);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onResume() {
		// Clears the list reference each time the screen comes back to the front, before the
		// superclass call.
		list = null;

		super.onResume();
	}

	public void showDialog() {
		LayoutInflater factory = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = factory.inflate(R.layout.jindou_dialog, null);

		LinearLayout confirmLayout = (LinearLayout) view
				.findViewById(R.id.confirmLayout);

		// final so the confirm click listener can capture it and dismiss it; the view is set with
		// zero padding on every side.
		final AlertDialog customDialog = builder.create();
		customDialog.setView(view, 0, 0, 0, 0);

		confirmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On action 0 (ACTION_DOWN) on a touch that reaches the activity, hides the keyboard of
		// the focused view; flag 2 is HIDE_NOT_ALWAYS, so a keyboard shown as forced stays open.
		if (event.getAction() == 0)
			if ((getCurrentFocus() != null)
					&& (getCurrentFocus().getWindowToken() != null))
				this.manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 2);
		return super.onTouchEvent(event);
	}
}
