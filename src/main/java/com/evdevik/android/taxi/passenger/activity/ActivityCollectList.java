/*
 * refresh loads the saved drivers on GetDataTask, whose onPostExecute fills list and posts 701 or
 * 703 to the handler. handleMessage then switches between the list and the empty view.
 * callCollectDriver, reserveCollectDriver and confirmDeleteDialog each act on one Car. A delete
 * runs DeleteCollectTask on a thread, and a 201 reply reloads the list.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.socket.RenrenSocket;
import com.evdevik.android.socket.ThreadManager;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterDriverCollect;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.service.ServiceBdLocation;
import com.evdevik.android.taxi.passenger.task.DeleteCollectTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * 我的收藏（收藏的司机）：列表、呼叫司机、取消收藏、指定该司机叫车。
 * 由HomeActivity菜单以请求码915启动；指定司机叫车时经调度socket提交订单（指定车辆，类型"02"）
 * 并以RESULT_OK返回，HomeActivity随后打开AppointCallOrderActivity等待司机应答。
 */
public class ActivityCollectList extends Activity implements Handler.Callback, Constant {
	private TextView tvTitle;
	private LinearLayout backLayout;
	private ListView listView;
	private LinearLayout nonContentLayout;
	private AdapterDriverCollect adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Car> list = new ArrayList<Car>();
	private MyApp myApp;
	private Handler handler;
	/**
	 * Holds only the latest delete thread, so a new delete can interrupt one still running.
	 */
	private Thread thread;
	private ProgressDialog dialog = null;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.driver_collect_title));
		findViewById(R.id.rightTv).setVisibility(View.GONE);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		listView = (ListView) findViewById(R.id.listView);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);

		adapter = new AdapterDriverCollect(this, list, listView);
		listView.setAdapter(adapter);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh();
	}

	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	/**
	 * An empty list shows the no-content layout in place of the list.
	 */
	private void processData() {
		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 202 and 203 both report a failed removal; only 201 reloads the list.
		switch (msg.what) {
		case 701:// 加载列表数据
			processData();
			closeWaitDialog();
			break;
		case 703:
			closeWaitDialog();
			myApp.displayToast("加载数据失败，请稍候再试！");
			break;
		case 201:// 取消收藏成功，重新加载列表
			closeWaitDialog();
			myApp.displayToast("取消成功！");
			refresh();
			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 203:// 没有收藏过这个司机
			closeWaitDialog();
			myApp.displayToast("取消失败，请稍候再试！");
			break;
		}
		return false;
	}

	/** 呼叫收藏的司机 */
	public void callCollectDriver(Car car) {
		final String tel = car.getContactMobile();
		// An empty mobile number stops here, before any dialog.
		if (CommMethod.isEmpty(tel)) {
			myApp.displayToast("没有该司机的电话");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("呼叫" + tel + "？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 指定该司机叫车：从当前位置出发，订单带车牌号 */
	public void reserveCollectDriver(Car car) {
		AddressInfo curAddress = myApp.getCurAddressInfo();
		// The order starts from the last known address; without an address name nothing is sent.
		if (curAddress == null || CommMethod.isEmpty(curAddress.getName())) {
			myApp.displayToast("当前无位置信息，请先定位。");
			return;
		}
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		final Socket socket = threadManager == null ? null : threadManager.getSocket();
		// Without a dispatch socket this returns before the current order is reset.
		if (socket == null) {
			myApp.displayToast("请求失败");
			return;
		}
		// The current order is cleared and read back, so the fields below go into the order MyApp
		// now returns rather than an earlier one; getCurTaxiOrder must return non-null after this.
		myApp.setCurTaxiOrder(null);
		final TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		taxiOrder.setStartAddr(curAddress.getName());
		taxiOrder.setStartLat(curAddress.getLati() + "");
		taxiOrder.setStartLng(curAddress.getLongi() + "");
		taxiOrder.setCarNum(car.getCarNo());
		myApp.setCurTaxiOrder(taxiOrder);
		final Passenger passenger = myApp.getCurPassenger();
		// The socket write runs off the UI thread, and the activity finishes with RESULT_OK at
		// once without waiting for it, so the caller learns only that sending started.
		new Thread() {
			@Override
			public void run() {
				RenrenSocket.uploadOrder(socket, taxiOrder, passenger, "02", myApp);// 02 指定车辆
			}
		}.start();
		setResult(RESULT_OK);
		finish();
	}

	/** 确认取消收藏 */
	public void confirmDeleteDialog(final Car car) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定取消收藏" + car.getDriverName() + "？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteCollect(car);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");
			// interrupt only asks the old thread to stop; the new one starts regardless.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}

	/**
	 * Closes any open dialog first, so only one progress dialog is ever tracked.
	 */
	protected void showWaitDialog(String title) {
		closeWaitDialog();
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
	}

	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 收藏的司机列表：GET api_http_url/?__from=android&module=User&action=GetStoreDrivers&userID=，
	 * 返回司机数组（键同Car(JSONObject)），"error"表示失败。
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Car>> {
		@Override
		protected List<Car> doInBackground(Void... params) {
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url)
					+ "/?__from=android&module=User&action=GetStoreDrivers&userID=" + passenger.getId();
			Log.d("TAXI_PASSENGER", "url:" + url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String response = httpclient.execute(new HttpGet(url), new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				response = response.trim();
				if (response.indexOf("error") > -1) {
					return null;
				}
				JSONArray array = new JSONArray(response);
				List<Car> cars = new ArrayList<Car>();
				for (int i = 0; i < array.length(); i++) {
					cars.add(new Car(array.getJSONObject(i)));
				}
				return cars;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Car> result) {
			if (result == null) {
				handler.sendEmptyMessage(703);
			} else {
				list.clear();
				list.addAll(result);
				handler.sendEmptyMessage(701);
			}
		}
	}
}
