/*
 * Lists the passenger's past orders from locally stored data and lets the passenger act on a
 * recent order or delete one. onCreate starts GetDataTask and shows a cancellable progress dialog.
 * The task loads the list from MyApp on a worker thread and posts 701 to handler, and
 * handleMessage then fills the ListView through processData and closes the dialog. Tapping an
 * order created within the last 12 hours offers to locate its driver: the chosen Driver is stored
 * on MyApp, a QueryDistanceTask thread starts and the screen closes. confirmDeleteDialog opens
 * ActivityHisoryOrderDeleting for a result, and onActivityResult reloads the screen on 701 or
 * shows a toast for 702 and 703.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterOrder;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.QueryDistanceTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityMyHistoryOrder extends Activity implements Constant,
		Handler.Callback {
	private MyApp myApp;
	private ListView listView;
	/**
	 * Replaced by the worker thread in GetDataTask and read on the UI thread after the 701 message
	 * arrives; row clicks index into it by position.
	 */
	private ArrayList<HashMap<String, String>> list;

	private GifView loadingGif;
	private Intent i;
	private String tempCarCode;
	/**
	 * Set by a click on a recent row and read later, when the user confirms the locate dialog.
	 */
	private Driver driver = null;
	private TextView tvTitle, tvLoading;
	private Button btnReturn;
	private Handler handler;
	private ProgressDialog dialog = null;
	/**
	 * Request code for the delete flow: confirmDeleteDialog passes it, and onActivityResult reacts
	 * only to results that carry it.
	 */
	private static final int REQUEST_MY_DRIVER_DEL = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_history_order);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		tvTitle.setText(this.getResources().getString(R.string.history_order));
		new GetDataTask().execute();
		// The handler's message cannot be handled until onCreate returns on the UI thread, so this
		// dialog always exists before closeWaitDialog runs.
		showWaitDialog();
	}

	@SuppressWarnings("deprecation")
	private void processData() {
		// A null or empty list hides the list view and shows the empty-history text in tvLoading
		// instead.
		if (list != null && list.size() > 0) {

			listView.setAdapter(new AdapterOrder(ActivityMyHistoryOrder.this,
					list, listView));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i("TAXI_PASSENGER", "------------id:" + id);
					Log.i("TAXI_PASSENGER", "------------position:" + position);
					HashMap<String, String> map = list.get(position);
					String carCode = map
							.get(TABLE_HISTORY_ORDER_COL.CAR_CODE);
					String driverTel = map
							.get(TABLE_HISTORY_ORDER_COL.DRIVER_TEL);
					Log.i("TAXI_PASSENGER", "------------carCode:" + carCode);
					Log.i("TAXI_PASSENGER", "------------driverTel:" + driverTel);
					Log.i("TAXI_PASSENGER", "------------CREATE_TIME:"
							+ map
									.get(TABLE_HISTORY_ORDER_COL.CREATE_TIME));
					// Treated as epoch milliseconds, since it is compared directly with
					// Calendar.getTimeInMillis below.
					long createTime = Long.parseLong(map
							.get(TABLE_HISTORY_ORDER_COL.CREATE_TIME));
					Calendar cal = Calendar.getInstance();
					// 往前推12小时
					cal.add(Calendar.HOUR, -12);
					// The order counts as recent when it is newer than now minus 12 hours. At
					// 20:00 the cutoff is 08:00, so an order from 09:00 gives a negative
					// difference and opens the dialog, while an order from 07:00 does nothing.
					if (cal.getTimeInMillis() - createTime < 0) {
						// The dialog is only shown here; driver is filled in just below, before
						// the user can press its confirm button, so startQueryDistance sees this
						// row's driver.
						alertLocationDriver(carCode);
						driver = new Driver();
						driver.setTel(driverTel);
						driver.setCarCode(carCode);
					}
				}
			});
		} else {
			listView.setVisibility(View.GONE);
			tvLoading.setText("没有招车记录。");
			tvLoading.setVisibility(View.VISIBLE);
		}

	}

	private void alertLocationDriver(String carCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(
				R.string.tip_get_driver_sign_action));
		builder.setTitle(this.getResources().getString(
				R.string.tip_can_get_driver_sign));
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startQueryDistance();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Publishes the driver on MyApp, starts the query thread with the account phone (slot 1) and
	 * the car code, then closes this screen without waiting for the thread.
	 */
	public void startQueryDistance() {
		myApp.historyDriver = driver;
		// 开启一个线程查询位置
		new Thread(new QueryDistanceTask(this, myApp.getAccount()[1],
				driver.getCarCode())).start();
		finish();

	}

	private void setListeners() {

		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ActivityMyHistoryOrder.this.finish();

			}
		});
	}

	private void findViews() {
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView) findViewById(R.id.title);
		btnReturn = (Button) findViewById(R.id.btn);
		listView = (ListView) findViewById(R.id.listview);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			list = null;
			list = new ArrayList<HashMap<String, String>>();

			// 获取本地数据
			list = (ArrayList<HashMap<String, String>>) myApp.getLocalHistoryOrder();
			System.out.println("list:" + list.size());
			Message msg = new Message();
			msg.what = 703;
			// The message always carries 701, so handleMessage takes the success path after every
			// load.
			msg.what = 701;

			handler.sendMessage(msg);
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MY_DRIVER_DEL) {
			// On 701 this screen finishes and starts a fresh instance of itself, which reloads the
			// list; result 103 and other codes are ignored.
			if (resultCode == 701) {
				this.finish();
				// 重新刷新界面
				Intent i = new Intent(ActivityMyHistoryOrder.this,
						ActivityMyHistoryOrder.class);
				startActivity(i);
			} else if (resultCode == 703) {
				myApp.displayToast("删除失败，请稍候再试");
			} else if (resultCode == 702) {
				myApp.displayToast("网络不稳定，请稍候再试");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:

			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

	protected void showWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		// The dialog can be dismissed with back. Cancelling only closes it and does not stop the
		// loading task.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}

		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes a second call a no-op.
			dialog = null;
		}
	}

	@SuppressWarnings("deprecation")
	public void confirmDeleteDialog(final int orderId) {
		System.out.println("confirmDeleteDialog:" + orderId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除？");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons mark the dialog as hidden through MyApp before dismissing
						// it.
						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
						Intent i = new Intent(ActivityMyHistoryOrder.this,
								ActivityHisoryOrderDeleting.class);
						i.putExtra("order_del_id", orderId);
						startActivityForResult(i, REQUEST_MY_DRIVER_DEL);

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						myApp.setDialogVisible(dialog, false);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
