/*
 * Lists the cities the server returns and gives the tapped one back to the caller as a City under
 * "city". onCreate binds MyAdapter to cityList and starts lodingCity, which fetches a JSON array
 * of names on a background thread. lodingCity posts one Message to the handler made on the main
 * thread, and handleMessage appends the rows and refreshes the list or shows an error toast.
 * onActivityResult passes any RESULT_OK result from an activity started by this one straight back
 * to its own caller.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evdevik.android.taxi.passenger.entity.City;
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

public class SelectCity extends Activity implements Constant, Handler.Callback {

	private ListView listView;


	private Handler handler;

	private MyAdapter myadapter;

	/**
	 * Backing list for MyAdapter; rows are appended only in handleMessage on the main thread.
	 */
	private ArrayList<City> cityList = new ArrayList<City>();

	private static int SELECT_DRIVING_SCHOOL = 3003;

	/**
	 * The loader presets 10000 and switches to this code only after the whole array has been read
	 * into City rows.
	 */
	private static final int LODING_CITY_SUCCESS = 4000;

	private LinearLayout backLayout;
	private TextView tvTitle;
	private MyApp myApp;
	Thread thread;
	ProgressDialog dialog = null;
	private TextView tvVersionName;

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_select_city);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		myadapter = new MyAdapter(this);
		listView.setAdapter(myadapter);
		lodingCity();
		setListeners();
		tvTitle.setText("选择城市");
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list_view);

	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectCity.this.finish();
			}
		});
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在加载，请稍后…");
		dialog.setCancelable(true);
		// Cancelling hides the dialog but leaves the loader running, and its message still updates
		// the list.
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
		case LODING_CITY_SUCCESS:
			log("LODING_CITY_SUCCESS");
			// A reply of "[]" gives an empty list, so the list simply stays blank; this screen has
			// no separate no-data view.
			cityList.addAll((ArrayList<City>) msg.obj);
			closeProgressDialog();
			myadapter.notifyDataSetChanged();
			break;
		// Sent when the request or parsing throws, or when the trimmed reply is empty.
		case 10000:
			closeProgressDialog();
			myApp.displayToast(Constant.SMresultEnum.getMsg(10000));
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is forwarded: the same Intent becomes this activity's result and it
		// closes, so a pick made in the started activity reaches this one's caller.
		if (resultCode == RESULT_OK) {
			log("RESULT_OK");
			this.setResult(RESULT_OK, data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static void log(String text) {
		Log.d("ActivityAppointmentCar", text);
	}

	private void lodingCity() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new DefaultHttpClient();
					String url = getResources().getString(R.string.api_http_url);
					// Unlike the department request, the city request has no query parameters.
					url += "/taxi_passenger/getCity.faces";
					log("url:" + url);
					Message msg = new Message();
					msg.what = 10000;
					HttpGet request = new HttpGet(url);
					try {
						String response = httpclient.execute(request,
								new BasicResponseHandler());
						Log.d("TAXI_PASSENGER", "response text:" + response);
						response = response.trim();
						if (!TextUtil.isEmpty(response)) {
							JSONArray JsonArray = new JSONArray(response);
							log(JsonArray.length() + ".....");
							// the rows join the list on the main thread, where the ListView reads it
							ArrayList<City> rows = new ArrayList<City>();
							for (int i = 0; i < JsonArray.length(); i++) {
								log("" + JsonArray.get(i));
								City c1 = new City();
								// Each element is turned into text by string concatenation and
								// then trimmed, so [" A ", "B"] yields the names "A" and "B";
								// elements that are not strings become their text form.
								c1.setName((JsonArray.get(i) + "").trim());
								rows.add(c1);
							}
							msg.obj = rows;
							msg.what = LODING_CITY_SUCCESS;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						httpclient.getConnectionManager().shutdown();
						// Sending from finally lets the main thread hear about every outcome of
						// the request, and that message is what closes the progress dialog.
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates city_name_list and keeps its TextView in the tag; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView
						.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final City city = cityList.get(position);
			holder.mycityName.setText(city.getName());
			// The listener is rebound on each call so a recycled row stays tied to the city it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The tapped City goes back under the "city" key with RESULT_OK, and the
					// caller receives it in onActivityResult.
					i.putExtra("city", city);
					SelectCity.this.setResult(RESULT_OK, i);
					SelectCity.this.finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView mycityName;
	}
}
