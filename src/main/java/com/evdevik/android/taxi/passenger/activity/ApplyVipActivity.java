/*
 * Lets a non-member buy membership. On creation it fetches vipInfo.faces through
 * GetPassengerJsonTask; the 701 reply fills the fee, years and coupon texts and stores vipPrice.
 * pay() checks the form and starts an AlipayTask that replies with RQF_PAY; when AlipayTask.paid
 * confirms the payment, a SavePassengerFormTask posts the form to
 * updateAcountBecomeVipPrepare.faces, and 4001 marks the passenger as a member and closes the
 * screen. Every message first closes any progress dialog, so each background task is expected to
 * answer through this one handler.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.BusinessDepartment;
import com.evdevik.android.taxi.passenger.entity.City;
import com.evdevik.android.taxi.passenger.task.AlipayTask;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.SavePassengerFormTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请会员：会费、年限与入会赠送的优惠券（vipInfo.faces），填写姓名、选择城市（SelectCity）与服务部
 * （SelectBusinessDepartment），同意会员须知后用支付宝付会费，付清后 updateAcountBecomeVipPrepare.faces
 * 开通会员。由 HomeActivity（非会员点"会员"、会员推广框）与 MBHome 打开。
 */
public class ApplyVipActivity extends Activity implements Handler.Callback, Constant {
	private static final int RQF_PAY = 1;
	private static final int REQUEST_CITY = 2;
	private static final int REQUEST_DEPARTMENT = 3;

	TextView title;
	TextView phoneNumTxt;
	TextView zoneTxt;
	LinearLayout zoneLayout;
	TextView partMentTxt;
	LinearLayout partmentLayout;
	ClearEditText editUsername;
	TextView vipDonationCouponPriceTxt2;
	TextView vipDonationCouponPriceTxt;
	TextView vipPriceTxt;
	TextView yearNumTxt;
	CheckBox noticeCheckBox;

	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	/** 会费（元），未取到时为 null */
	private String vipPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_vip);
		ButterKnife.bind(this);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		title.setText("申请会员");
		phoneNumTxt.setText(myApp.getCurPassenger().getPhoneNum());
		// Without a network the fee is never loaded, vipPrice stays null, and pay() will refuse
		// with the load-failure toast.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog("正在获取数据…");
			new Thread(new GetPassengerJsonTask(this, handler, "vipInfo.faces")).start();
		}
	}

	void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.zoneLayout:
			startActivityForResult(new Intent(this, SelectCity.class), REQUEST_CITY);
			break;
		case R.id.partmentLayout:
			// Departments are listed per city, so the department picker needs the chosen city's
			// name and is blocked until one is set.
			if (zoneTxt.getText().length() == 0) {
				myApp.displayToast("请先选择城市");
				return;
			}
			Intent i = new Intent(this, SelectBusinessDepartment.class);
			i.putExtra("city_name", zoneTxt.getText().toString());
			startActivityForResult(i, REQUEST_DEPARTMENT);
			break;
		case R.id.noticeTv:
			Intent notice = new Intent(this, ShowHtml.class);
			notice.putExtra("url", getResources().getString(R.string.api_http_url)
					+ "/taxi_passenger/newsShow.faces?newsId=7");
			notice.putExtra("title", "会员须知");
			startActivity(notice);
			break;
		case R.id.payLayout:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		// Checks run in this fixed order and stop at the first failure: fee loaded, name not
		// blank, city, department, notice accepted, network; only then does payment start, with
		// the fee as both amount and part of the description (e.g. "会员费100元").
		if (vipPrice == null) {
			myApp.displayToast("加载数据失败，请稍候再试！");
		} else if (CommMethod.isEmpty(editUsername.getText().toString().trim())) {
			myApp.displayToast("请输入姓名");
		} else if (zoneTxt.getText().length() == 0) {
			myApp.displayToast("请选择城市");
		} else if (partMentTxt.getText().length() == 0) {
			myApp.displayToast("请选择服务部");
		} else if (!noticeCheckBox.isChecked()) {
			myApp.displayToast("请阅读并同意会员须知");
		} else if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			new Thread(new AlipayTask(this, handler, RQF_PAY, "会员费" + vipPrice + "元", vipPrice)).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or one returning no data leaves the current choices untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CITY) {
			City city = (City) data.getSerializableExtra("city");
			// Choosing a different city clears the department because it belonged to the old city;
			// choosing the same city again keeps it.
			if (city != null && !city.getName().equals(zoneTxt.getText().toString())) {
				zoneTxt.setText(city.getName());
				partMentTxt.setText("");
			}
		} else if (requestCode == REQUEST_DEPARTMENT) {
			BusinessDepartment department = (BusinessDepartment) data.getSerializableExtra("businessDepartment");
			if (department != null) {
				partMentTxt.setText(department.getName());
			}
		}
	}

	private void showProgressDialog(String text) {
		dialog = ProgressDialog.show(this, null, text);
		dialog.setCancelable(true);
	}

	private void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		// The form is posted only after Alipay reports payment, and it sends the same vipPrice
		// that was paid as payPrice.
		case RQF_PAY: {
			// 支付宝回调后调用
			if (AlipayTask.paid(this, msg)) {
				showProgressDialog("正在提交，请稍后…");
				new Thread(new SavePassengerFormTask(this, handler, "/taxi_passenger/updateAcountBecomeVipPrepare.faces",
						"name", editUsername.getText().toString().trim(), "city", zoneTxt.getText().toString(),
						"department", partMentTxt.getText().toString(), "payPrice", vipPrice)).start();
			}
			break;
		}
		case 701:
			try {
				JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
				// getString throws when vipPrice is missing, so a reply without a fee leaves
				// vipPrice null and payment stays blocked; the other fields fall back to empty
				// text.
				vipPrice = jsonObj.getString("vipPrice");
				vipPriceTxt.setText(vipPrice);
				yearNumTxt.setText(jsonObj.optString("yearNum"));
				vipDonationCouponPriceTxt.setText(jsonObj.optString("donationCouponPrice"));
				vipDonationCouponPriceTxt2.setText(jsonObj.optString("donationCouponPrice"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4001:
			myApp.setPassengerVip();
			myApp.displayToast("恭喜您已成为会员！");
			finish();
			break;
		case 4003:
			// A 4003 before the fee has loaded can only come from the info request, so it is
			// reported as a load failure; afterwards it means the membership submission failed.
			myApp.displayToast(vipPrice == null ? "加载数据失败，请稍候再试！" : "提交失败，请稍后再试。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case 703:
			myApp.displayToast("请求失败，请稍候再试！");
			break;
		default:
			break;
		}
		return false;
	}
}
