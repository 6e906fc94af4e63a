/*
 * Shows the service departments for one city and returns the one the user taps to the calling
 * activity. onCreate reads the city name and the applyDepart flag from the launching Intent, binds
 * MyAdapter to the list, and starts lodingBusinessDepartment. That method fetches JSON on a
 * background thread and posts one Message to the handler created on the main thread. handleMessage
 * appends the parsed rows to BusinessDepartmentList, which is the list the adapter reads, or else
 * shows the no-data text or an error toast.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.BusinessDepartment;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBusinessDepartment extends Activity implements Constant,
		Handler.Callback {
	public static final int DRIVING_SCHOOL_LODING_SUCESS = 2002;
	private TextView noDataTv;
	private Handler handler;
	private String cityName = "";

	/**
	 * Backing list for MyAdapter; rows are only appended, and only in handleMessage on the main
	 * thread, so the ListView never sees it change from the loader thread.
	 */
	private ArrayList<BusinessDepartment> BusinessDepartmentList = new ArrayList<BusinessDepartment>();

	private TextView tvTitle;
	private LinearLayout backLayout;
	private MyApp myApp;
	Thread thread;
	ProgressDialog dialog = null;
	/**
	 * Taken from the "applyDepart" extra (default false); it picks which server endpoint the
	 * loader queries.
	 */
	private boolean applyDepart = false;
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_business_department);
		myApp = (MyApp) getApplication();
		// Created in onCreate on the main thread, so handleMessage runs there even though the
		// loader thread sends the message.
		handler = new Handler(this);
		Intent i = getIntent();
		// getStringExtra returns null when the extra is absent, which replaces the empty-string
		// default.
		cityName = i.getStringExtra("city_name");
		applyDepart = i.getBooleanExtra("applyDepart", false);
		log("city:" + cityName);
		findViews();
		myAdapter = new MyAdapter(this);
		listViews.setAdapter(myAdapter);
		lodingBusinessDepartment();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("选择服务部");
		noDataTv = (TextView) findViewById(R.id.noDataTv);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		listViews = (ListView) findViewById(R.id.my_driving_school_list);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectBusinessDepartment.this.finish();
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在加载，请稍后…");
		dialog.setCancelable(true);
		// Cancelling only hides the dialog; the loader thread keeps running and its result is
		// still handled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DRIVING_SCHOOL_LODING_SUCESS:
			closeProgressDialog();
			log("DRIVING_SCHOOL_LODING_SUCESS");
			// msg.obj is the list built by the loader; a "no_data" reply arrives as an empty list
			// and leads to the no-data text below instead of a refresh.
			BusinessDepartmentList.addAll((ArrayList<BusinessDepartment>) msg.obj);
			if (BusinessDepartmentList != null && BusinessDepartmentList.size() > 0) {
				myAdapter.notifyDataSetChanged();
			} else {
				noDataTv.setVisibility(View.VISIBLE);
			}
			break;
		// The loader leaves this code in place when the request or parsing throws, or the trimmed
		// reply is empty; the toast text comes from SMresultEnum.getMsg.
		case 10000:
			closeProgressDialog();
			myApp.displayToast(Constant.SMresultEnum.getMsg(10000));
			break;
		default:
			break;
		}
		return false;
	}

	private void lodingBusinessDepartment() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new DefaultHttpClient();
					String url = getResources().getString(R.string.api_http_url);
					if (applyDepart) {
						url += "/taxi_passenger/getDepartmentForApply.faces?city=";
					} else {
						url += "/taxi_passenger/getBusinessDepartment.faces?city=";
					}
					// Uri.encode percent-escapes the city name so characters outside the URL-safe
					// set, such as Chinese text, fit in the query string.
					url += Uri.encode(cityName);
					log("url:" + url);
					Message msg = new Message();
					// Preset failure code; only a non-empty reply that is read without an
					// exception replaces it with the success code.
					msg.what = 10000;
					HttpGet request = new HttpGet(url);
					try {
						String response = httpclient.execute(request,
								new BasicResponseHandler());
						Log.d("TAXI_PASSENGER", "response text:" + response);
						response = response.trim();
						if (!TextUtil.isEmpty(response)) {
							// the rows join the list on the main thread, where the ListView reads it
							ArrayList<BusinessDepartment> rows = new ArrayList<BusinessDepartment>();
							// A "no_data" reply skips JSON parsing and is sent on as an empty
							// list.
							if (!response.equals("no_data")) {
								JSONArray JsonArray = new JSONArray(response);
								log(JsonArray.length() + ".....");
								for (int i = 0; i < JsonArray.length(); i++) {
									JSONObject json = JsonArray.getJSONObject(i);
									// Each array element is a JSON object handed to the
									// BusinessDepartment constructor; a JSONException at any
									// element drops the whole batch, and code 10000 is sent.
									BusinessDepartment ds = new BusinessDepartment(json);
									rows.add(ds);
								}
								log(rows.size() + ".....");
							}
							msg.obj = rows;
							msg.what = DRIVING_SCHOOL_LODING_SUCESS;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block shuts down the client and sends the message whatever
						// the request did, so the progress dialog gets closed on success and on
						// failure alike.
						httpclient.getConnectionManager().shutdown();
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	private static void log(String text) {
		Log.d("ActivitySelectBusinessDepartment", text);
	}

	MyAdapter myAdapter;
	private ListView listViews;

	class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return BusinessDepartmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return BusinessDepartmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ListView recycles rows; a new row inflates city_name_list and stores its
			// TextView in a ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView
						.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BusinessDepartment ds = BusinessDepartmentList.get(position);
			holder.mycityName.setText(ds.getName());
			// The listener is set again on every bind, so a recycled row returns the department it
			// shows now, not the one it first displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("ClickListener");
					Intent i = new Intent();
					// The chosen department goes back under "businessDepartment" with RESULT_OK,
					// and the caller receives it in onActivityResult.
					i.putExtra("businessDepartment", ds);
					SelectBusinessDepartment.this.setResult(RESULT_OK, i);
					SelectBusinessDepartment.this.finish();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView mycityName;
	}
}
