/*
 * Shows a wheel picker filled with the car model names held by MyApp and returns the chosen name
 * to the caller. findViews loads the picker and takes its current item as the default selectStr,
 * and onPick replaces that value whenever the wheel reports a choice. The confirm button puts
 * selectStr in the result Intent under "selectStr". GetDataTask requests getBrandList.faces with
 * the passenger's phone number and password and posts the outcome to handleMessage, which refills
 * the picker with brand names.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.timepicker.SexPicker;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Brand;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarModelDialogActivity extends com.example.base.BaseActivity implements
		SexPicker.SexPickerListener, Constant, Handler.Callback {

	Thread thread;
	private Button cancelBtn;
	private Button confirmBtn;
	private Handler handler;
	private MyApp myApp;
	String selectStr = "";
	/**
	 * Filled by handleMessage in step with brandArray: brandArray[i] holds the name of the i-th
	 * Brand added from the reply.
	 */
	List<Brand> brandList = new LinkedList<Brand>();
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	String[] brandArray = null;
	ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		// Defaults to 0 when the extra is absent; here it is only logged.
		int brandId = getIntent().getIntExtra("brandId", 0);
		Log.e("", "brandIdStr====" + brandId);
		String[] carModel = myApp.getCarModelArray();
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		sexPicker.initData(carModel);
		sexPicker.setSexPickerListener(this);
		// Reading the wheel's current item sets a default, so confirming without moving the wheel
		// still returns a name.
		selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex
				.getCurrentValue());
		Log.d("default selectStr==", selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);

		confirmBtn = (Button) findViewById(R.id.confirm);
	}

	private void refresh() {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void setListeners() {

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCarModelDialogActivity.this.finish();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection returns no result and shows a toast instead, leaving the
				// dialog open.
				if ("".equals(selectStr)) {
					myApp.displayToast("请选择");
				} else {
					Intent i = new Intent();
					i.putExtra("selectStr", selectStr);
					SelectCarModelDialogActivity.this.setResult(RESULT_OK, i);
					SelectCarModelDialogActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		// SexPicker calls this on each pick; the last value reported is what confirm returns.
		selectStr = sexValueStr;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog closes before the switch, so every code ends the wait, including 703, which
		// falls to default.
		closeProgressDialog();
		switch (msg.what) {
		// 701 carries the raw JSON array text in the "result" bundle entry; each element becomes a
		// Brand, and the brand names replace the car models in the picker.
		case 701:
			if (msg.getData() != null) {
				try {
					JSONArray array = new JSONArray(msg.getData().getString(
							"result"));
					brandArray = new String[array.length()];
					for (int i = 0, j = array.length(); i < j; i++) {
						JSONObject json = (JSONObject) array.get(i);
						Brand brand = new Brand(json);
						brandList.add(brand);
						brandArray[i] = brand.getName();
					}
					sexPicker.initData(brandArray);
					sexPicker.setSexPickerListener(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Both the "forbidden" and the "error" replies map to 4003.
		case 4003:
			myApp.displayToast("请求失败。");
			break;
		case 20010:
			myApp.displayToast("登录失败。");
			break;
		default:
			break;
		}
		return false;
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		// Unlike the wait dialogs on the list screens, cancelling this one also closes the
		// activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SelectCarModelDialogActivity.this.finish();
			}
		});
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getBrandList.faces?phoneNum="
					+ passenger.getPhoneNum() + "&password="
					+ passenger.getPassword();
			// the password part of the url is left out of the log
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// 703 is what gets sent when the request throws, because no branch below runs.
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// Plain-text replies are checked before any JSON handling; any other text is
				// passed on unparsed as the array for code 701.
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", response);
					msg.setData(bundle);
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// The outcome reaches the main thread through this message, not through the task's
				// return value, which is null.
				handler.sendMessage(msg);
			}
			return null;
		}
	}

}
