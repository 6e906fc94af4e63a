/*
 * refresh asks getPassengerDepart.faces on a worker thread, and a 701 reply reaches showDepart,
 * which picks one of three panels. These are the existing department's details, the reason
 * applying is refused, or the application form. For an existing department, GetDartmentLevelTask
 * loads its levels, which come back as 716 into passengerList and the expandable list. apply
 * validates the form and then submits with a fee of "0" or starts an AlipayTask whose RQF_PAY
 * reply leads to submit with the price. A 4001 reply after submitting reloads everything through
 * refresh.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.custom_views.MyExpandableListeView;
import com.evdevik.android.taxi.passenger.entity.City;
import com.evdevik.android.taxi.passenger.entity.PassengerList;
import com.evdevik.android.taxi.passenger.entity.PassengerListSub;
import com.evdevik.android.taxi.passenger.task.AlipayTask;
import com.evdevik.android.taxi.passenger.task.GetDartmentLevelTask;
import com.evdevik.android.taxi.passenger.task.GetPassengerJsonTask;
import com.evdevik.android.taxi.passenger.task.SavePassengerFormTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务部（VipInfoActivity 的"服务部"，extra "driver"：乘客也是司机时申请免费）：
 * 已有服务部时显示服务部资料与名单（getDartmentLevel.faces）；不能申请时显示原因（非会员可去申请会员）；
 * 可以申请时填写姓名、身份证正反面、省份与城市，付申请费（支付宝）后提交 saveBusinessDepartment.faces 待审核。
 */
public class ActivityBusiness extends Activity implements Handler.Callback, Constant {
	/**
	 * onActivityResult tells the picker replies apart only by these request codes, so they must
	 * stay distinct from each other; RQF_PAY is a handler message code instead.
	 */
	private static final int RQF_PAY = 1;
	private static final int REQUEST_IDENT_PIC1 = 4;
	private static final int REQUEST_IDENT_PIC2 = 5;
	private static final int REQUEST_PROVINCE = 1589;
	private static final int REQUEST_CITY = 1590;

	TextView title;
	LinearLayout backLayout;
	TextView unite;
	GifView loadingGif;
	TextView canApplyResultTv;
	LinearLayout payPriceLayout;
	LinearLayout resultLayout;
	TextView nameText;
	ClearEditText nameEdit;
	ImageView identPositiveImage;
	TextView ident1SelectTv;
	ImageView oppositeImage;
	TextView ident2SelectTv;
	TextView provinceText;
	LinearLayout provinceLayout;
	TextView cityText;
	LinearLayout cityLayout;
	TextView businessnameTv;
	TextView validDateTv;
	LinearLayout priceLineLayout;
	TextView costText;
	TextView freeText;
	LinearLayout priceLayout;
	LinearLayout applyDetaptView;
	TextView departNameTv;
	TextView startDateTxt;
	TextView endDateTxt;
	TextView cityNameTxt;
	TextView statusNameTxt;
	MyExpandableListeView firstList;
	LinearLayout detailLayout;

	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	/** 乘客也是司机：申请免费 */
	private boolean driver;
	/** 申请费用（元） */
	private double price;
	/**
	 * ID card front and back; apply requires both, and submit sends them as base64 PNG.
	 */
	private Bitmap ident1Bitmap;
	private Bitmap ident2Bitmap;
	/**
	 * Backing list of TreeViewAdapter; it is cleared and refilled on each 716 message, so the
	 * adapter keeps the same reference.
	 */
	private List<PassengerList> passengerList = new ArrayList<PassengerList>();
	private TreeViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdepartment);
		ButterKnife.bind(this);
		myApp = (MyApp) getApplication();
		// Created on the UI thread with this as callback, so replies from the worker tasks run
		// handleMessage on the UI thread.
		handler = new Handler(this);
		driver = getIntent().getBooleanExtra("driver", false);
		title.setText("服务部");
		// 联合创始（ActivityJointFounding）不在本应用的可达范围内
		unite.setVisibility(View.GONE);
		loadingGif.setGifImage(R.drawable.loading);
		adapter = new TreeViewAdapter(this);
		firstList.setAdapter(adapter);
		firstList.setGroupIndicator(null);
		refresh();
	}

	private void refresh() {
		// All three result panels are hidden first, so a reload never leaves a stale panel beside
		// the new one.
		resultLayout.setVisibility(View.GONE);
		applyDetaptView.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			loadingGif.setVisibility(View.VISIBLE);
			// handleMessage parses the "result" string of a 701 reply as JSON.
			new Thread(new GetPassengerJsonTask(this, handler, "getPassengerDepart.faces")).start();
		}
	}

	/**
	 * Dispatches on the clicked view's id; vipBtn also finishes this screen so it is not left
	 * under the VIP form.
	 */
	void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.vipBtn:
			startActivity(new Intent(this, ApplyVipActivity.class));
			finish();
			break;
		case R.id.payPriceLayout:
			// 展开或收起费用明细
			priceLayout.setVisibility(priceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.identPositiveImage:
		case R.id.ident1SelectTv:
			startActivityForResult(pictureChoice(), REQUEST_IDENT_PIC1);
			break;
		case R.id.oppositeImage:
		case R.id.ident2SelectTv:
			startActivityForResult(pictureChoice(), REQUEST_IDENT_PIC2);
			break;
		case R.id.provinceLayout:
			startActivityForResult(new Intent(this, ActivityProvince.class), REQUEST_PROVINCE);
			break;
		case R.id.cityLayout:
			startActivityForResult(new Intent(this, SelectCity.class), REQUEST_CITY);
			break;
		case R.id.payBtn:
			apply();
			break;
		default:
			break;
		}
	}

	private Intent pictureChoice() {
		Intent intent = new Intent(this, ActivityPictureChoice.class);
		// Keeps the whole photo instead of the square avatar crop ActivityPictureChoice makes
		// otherwise, which an ID card image needs.
		intent.putExtra("isFullPic", true);
		return intent;
	}

	private void apply() {
		// Checks run in this order and stop at the first failure with one toast; a province or
		// city text shorter than two characters counts as not chosen.
		if (CommMethod.isEmpty(nameEdit.getText().toString().trim())) {
			myApp.displayToast("请填写姓名!");
		} else if (ident1Bitmap == null) {
			myApp.displayToast("请选择身份证正面照片!");
		} else if (ident2Bitmap == null) {
			myApp.displayToast("请选择身份证反面照片!");
		} else if (provinceText.getText().length() < 2) {
			myApp.displayToast("请选择省份!");
		} else if (cityText.getText().length() < 2) {
			myApp.displayToast("请选择城市!");
		} else if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else if (driver || price <= 0) {
			submit("0");
		} else {
			// The same formatted amount goes into the payment subject and the amount.
			String payPrice = CommMethod.convertMoneyString(price, null);
			new Thread(new AlipayTask(this, handler, RQF_PAY, "服务部申请费" + payPrice + "元", payPrice)).start();
		}
	}

	/**
	 * Form values are passed as alternating name/value arguments on a worker thread; handleMessage
	 * treats 4001 as success and 4003 as failure.
	 */
	private void submit(String payPrice) {
		showProgressDialog("正在提交，请稍后…");
		new Thread(new SavePassengerFormTask(this, handler, "/taxi_passenger/saveBusinessDepartment.faces",
				"name", nameEdit.getText().toString().trim(), "province", provinceText.getText().toString(),
				"city", cityText.getText().toString(), "pic1base64", toBase64(ident1Bitmap),
				"pic2base64", toBase64(ident2Bitmap), "payPrice", payPrice)).start();
	}

	private static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
		// NO_WRAP keeps the base64 text on one line for the form field.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Picture results are read from MyApp, where ActivityPictureChoice stores them, not from
		// the returned Intent; data is needed only for province and city.
		if (requestCode == REQUEST_IDENT_PIC1 && myApp.getSelectAlbumPhotoBitmap() != null) {
			ident1Bitmap = myApp.getSelectAlbumPhotoBitmap();
			identPositiveImage.setImageBitmap(ident1Bitmap);
			ident1SelectTv.setVisibility(View.VISIBLE);
		} else if (requestCode == REQUEST_IDENT_PIC2 && myApp.getSelectAlbumPhotoBitmap() != null) {
			ident2Bitmap = myApp.getSelectAlbumPhotoBitmap();
			oppositeImage.setImageBitmap(ident2Bitmap);
			ident2SelectTv.setVisibility(View.VISIBLE);
		} else if (requestCode == REQUEST_PROVINCE && data != null) {
			provinceText.setText(data.getStringExtra("selectProvince"));
		} else if (requestCode == REQUEST_CITY && data != null) {
			// The city arrives as a Serializable extra; if it is missing, the previous city text
			// stays.
			City city = (City) data.getSerializableExtra("city");
			if (city != null) {
				cityText.setText(city.getName());
			}
		}
	}

	/** 显示服务部资料、不能申请的原因或申请表 */
	private void showDepart(JSONObject json) throws JSONException {
		// Branch order matters: an existing department wins over canApply, and the form appears
		// only when canApply is true; for example {"canApply":false,"canApplyResult":"x"} shows
		// the refusal panel with "x".
		if (json.has("department")) {
			JSONObject depart = json.getJSONObject("department");
			departNameTv.setText(depart.optString("name"));
			startDateTxt.setText(depart.optString("startDateStr"));
			endDateTxt.setText(depart.optString("endDateStr"));
			cityNameTxt.setText(depart.optString("city"));
			statusNameTxt.setText(depart.optString("statusName"));
			detailLayout.setVisibility(View.VISIBLE);
			new Thread(new GetDartmentLevelTask(this, handler, depart.optString("id"))).start();
		} else if (!json.optBoolean("canApply")) {
			canApplyResultTv.setText(json.optString("canApplyResult"));
			resultLayout.setVisibility(View.VISIBLE);
			// The VIP button is offered only to passengers who are not VIP yet.
			findViewById(R.id.vipBtn).setVisibility(myApp.getCurPassenger().isVip() ? View.GONE : View.VISIBLE);
		} else {
			// A missing price reads as 0, which later makes apply submit without payment.
			price = json.optDouble("price", 0);
			businessnameTv.setText(json.optString("businessName"));
			validDateTv.setText(json.optString("validDate"));
			costText.setText(CommMethod.convertMoneyString(price, null) + "元");
			// 司机免费：原价划掉
			priceLineLayout.setVisibility(driver ? View.VISIBLE : View.GONE);
			freeText.setVisibility(driver ? View.VISIBLE : View.GONE);
			applyDetaptView.setVisibility(View.VISIBLE);
		}
	}

	private void showProgressDialog(String text) {
		// Kept in a field so handleMessage can dismiss it whichever reply arrives.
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
		// Every message, whatever its code, first closes the progress dialog and hides the loading
		// animation.
		closeProgressDialog();
		loadingGif.setVisibility(View.GONE);
		switch (msg.what) {
		case RQF_PAY: {
			// 支付宝回调后调用
			if (AlipayTask.paid(this, msg)) {
				submit(CommMethod.convertMoneyString(price, null));
			}
			break;
		}
		case 701:
			try {
				showDepart(new JSONObject(msg.getData().getString("result")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 716:
			passengerList.clear();
			// msg.obj must be a List whose elements are PassengerList; each element is cast, so
			// any other type throws ClassCastException.
			for (Object level : (List<?>) msg.obj) {
				passengerList.add((PassengerList) level);
			}
			adapter.notifyDataSetChanged();
			break;
		case 4001:
			myApp.displayToast("提交成功，等待审核");
			// Reloads after success so showDepart shows whatever state the server now reports.
			refresh();
			break;
		case 4003:
			myApp.displayToast("请求失败，请稍候再试！");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage too, which does nothing for a
		// plain Handler.
		return false;
	}

	/** 服务部名单：每级一组，组内是乘客 */
	private class TreeViewAdapter extends BaseExpandableListAdapter {
		private Context context;

		TreeViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * A level without a passenger list counts as having no children, so getChildrenCount and
		 * getChild never see null.
		 */
		private List<PassengerListSub> children(int groupPosition) {
			List<PassengerListSub> subs = passengerList.get(groupPosition).getPassger();
			return subs == null ? new ArrayList<PassengerListSub>() : subs;
		}

		@Override
		public int getGroupCount() {
			return passengerList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return passengerList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids, which is why hasStableIds is false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Each group row is inflated fresh and fills in the level and its count.
			View view = LayoutInflater.from(context).inflate(R.layout.passger_list, null);
			PassengerList level = passengerList.get(groupPosition);
			((TextView) view.findViewById(R.id.levelText)).setText(level.getLeve() + "级名单");
			((TextView) view.findViewById(R.id.countText)).setText(level.getCount() + "");
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.passger_list_sub, null);
			PassengerListSub sub = children(groupPosition).get(childPosition);
			((TextView) view.findViewById(R.id.nameText)).setText(sub.getName() + "");
			((TextView) view.findViewById(R.id.timeText)).setText(sub.getTime() + "");
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Member rows cannot be selected.
			return false;
		}
	}
}
