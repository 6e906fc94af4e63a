/*
 * Shows the signed-in passenger's membership screen: phone number, membership start and end dates,
 * and an expandable list of passenger groups. refresh starts two background HTTP tasks that post
 * to the main-thread handler. One task fetches the dates and driver flag, the other fetches the
 * group list, and handleMessage applies each result to the views. The groups live in
 * passengerList, which TreeViewAdapter reads directly, so a new group is added there on the main
 * thread and then announced with notifyDataSetChanged. The wait dialog and the progress dialog
 * share the dialog field, so either close call dismisses whichever is showing.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.PassengerList;
import com.evdevik.android.taxi.passenger.entity.PassengerListSub;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoActivity extends Activity implements Constant, Handler.Callback {
	private TextView tvTitle;
	private LinearLayout backLayout;
	private MyApp myApp;
	private Handler handler;
	Thread thread;
	ProgressDialog dialog = null;
	private TextView phoneNumTxt;
	private TextView startDateTxt;
	private TextView endDateTxt;
	private Button vipBtn;
	private Button businessBtn;
	/**
	 * Set only when a 701 response contains a driver key, and passed on to ActivityBusiness; it
	 * stays false if that response never arrives.
	 */
	private boolean driver = false;
	private TreeViewAdapter adapterPassgerlsit;
	private ExpandableListView firstList;
	
	/**
	 * Each entry is one group in the expandable list; the adapter reads this list whenever it
	 * draws, so it is only changed on the main thread.
	 */
	List<PassengerList> passengerList = new ArrayList<PassengerList>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info);
		
		// myApp must be set before findViews, which reads the current passenger's phone number
		// from it.
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
		setListeners();
		// The adapter is created after refresh starts the tasks, which works because their results
		// are handled on the main thread only after onCreate returns.
		refresh();
		
		
		adapterPassgerlsit = new TreeViewAdapter(getApplicationContext());
		firstList.setAdapter(adapterPassgerlsit);
		// Passing null removes the default expand arrow from group rows.
		firstList.setGroupIndicator(null);
	}
	
	/**
	 * Builds one level-1 group with five sample children named by index 0 to 4, each stamped with
	 * the current time in epoch milliseconds, and sets its count to 5 to match the list size.
	 */
	private void inikDate(){
		
		PassengerList passengerListParent = new PassengerList();
		passengerListParent.setLeve(1);
		
		List<PassengerListSub> list = new ArrayList<PassengerListSub>();
		
		for (int i = 0; i < 5; i++) {
			PassengerListSub pls = new PassengerListSub();
			pls.setName("张" + i);
			pls.setTime(new Date().getTime() + "");
			list.add(pls);
		}
		passengerListParent.setPassger(list);
		passengerListParent.setCount(passengerListParent.getPassger().size());
		passengerList.add(passengerListParent);
	}
	
	private void refresh() {
		// Without a network only a toast is shown; no dialog opens and neither task runs.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// The first message handled closes this dialog, so it stays up only until whichever
			// task finishes first.
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
			
			new GetPassgenerTask().execute();
		}
		
	}
	
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		// Cancelling only dismisses the dialog; the tasks keep running and still post their
		// results.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	private void findViews() {
		
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("会员");
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		phoneNumTxt = (TextView) findViewById(R.id.phoneNumTxt);
		phoneNumTxt.setText(myApp.getCurPassenger().getPhoneNum());
		
		startDateTxt = (TextView) findViewById(R.id.startDateTxt);
		endDateTxt = (TextView) findViewById(R.id.endDateTxt);
		vipBtn = (Button) findViewById(R.id.vipBtn);
		businessBtn = (Button) findViewById(R.id.businessBtn);
		
		firstList = (ExpandableListView) findViewById(R.id.firstList);
		
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VipInfoActivity.this.finish();
			}
		});
		
		businessBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes this screen before starting the business screen, so going back from
				// there does not return here.
				VipInfoActivity.this.finish();
				Intent i = new Intent(VipInfoActivity.this, ActivityBusiness.class);
				i.putExtra("driver", driver);
				startActivity(i);
			}
		});
	}
	// 显示发送时的进度框
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	// 关闭发送时的进度框
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the dialog first, failures included, so the wait dialog does not
		// stay up after a task has reported.
		closeProgressDialog();
		switch (msg.what) {
			case 701:
				if (msg.getData() != null) {
					try {
						JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
						if (jsonObj.has("startDateStr")) {
							startDateTxt.setText(jsonObj.getString("startDateStr"));
						}
						if (jsonObj.has("endDateStr")) {
							endDateTxt.setText(jsonObj.getString("endDateStr"));
						}
						// Only the presence of the key matters; its value is ignored, so any
						// driver entry marks the user as a driver.
						if (jsonObj.has("driver")) {
							driver = true;
						}
						Log.i("TAXI_PASSENGER", "is driver --------" + driver);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
			case 716:
				// The task built this group off the main thread; adding it here keeps every list
				// change on the thread the adapter reads from.
				passengerList.add((PassengerList) msg.obj);
				adapterPassgerlsit.notifyDataSetChanged();
				
				break;
			case 703:
			case 4003:
				myApp.displayToast("请求失败。");
				break;
			case 20010:
				myApp.displayToast("登录失败。");
				break;
			
		}
		// Returning false lets the Handler fall through to its own handleMessage, which adds
		// nothing for a plain Handler.
		return false;
	}
	
	/**
	 * Posts one message per run: 701 with the raw JSON text under "result", 4003 for forbidden or
	 * error, 20010 for login_error, and 703 if the request throws.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// 创建get方式请求对象
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/myVipInfo.faces?phoneNum=" + Uri.encode(passenger.getPhoneNum()) + "&password=" + Uri.encode(passenger.getPassword());
			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// Preset to 703 so any exception below leaves the generic failure code in place.
			msg.what = 703;
			// 发送请求
			try {
				// 执行请求，返回String格式数据
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				// Trimmed so trailing whitespace or line breaks from the server do not defeat the
				// keyword comparisons below.
				response = response.trim();
				
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					// 封装数据
					// 将信息传送出去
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
				// The finally block releases the connection and posts the message on every path,
				// success or failure.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Uses the same request and status handling as GetDataTask, but against getPassengerLevel. On
	 * success it parses the body as a JSON array, turns only the first element into a
	 * PassengerList and sends it as msg.obj with code 716.
	 */
	private class GetPassgenerTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// 创建get方式请求对象
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getPassengerLevel.faces?phoneNum=" + Uri.encode(passenger.getPhoneNum()) + "&password=" + Uri.encode(passenger.getPassword());
			// 日志中不输出密码
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			msg.what = 703;
			// 发送请求
			try {
				// 执行请求，返回String格式数据
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				} else {
					
					// 解析返回结果
					JSONArray jons = new JSONArray(response);
					System.out.println(jons);
					Log.d("TAG", "数据大小:"+jons.length());
					// An empty array makes this throw, which lands in the catch below and leaves
					// the message at 703.
					JSONObject jsonObject=jons.getJSONObject(0);
					
					PassengerList pl =new PassengerList(jsonObject);
					// the group joins the list on the main thread (case 716), where the list view reads it
					msg.obj = pl;
					// If the object has no passengerList key this throws after obj is set, so the
					// message still goes out as 703 and case 716 never receives the group.
					Log.d("TAG", "大小:"+jsonObject.getString("passengerList").length());
					
					msg.what=716;
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	/**
	 * Same as closeProgressDialog: dismisses whatever is in the shared dialog field and clears it,
	 * so a second call does nothing.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Backs the expandable list with the activity's passengerList. Groups are its entries and
	 * children are each entry's sub-list, both addressed by position.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {
		
		Context parentContext; // 上下文
		
		public TreeViewAdapter(Context view) {
			parentContext = view;
			
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return passengerList.get(groupPosition).getPassger().get(childPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, consistent with hasStableIds returning false.
			return childPosition;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			ViewHolder holder = new ViewHolder();
			
			// A fresh row is inflated on every call; convertView is not reused, and the holder
			// only groups the two text views locally.
			View view = LayoutInflater.from(parentContext).inflate(R.layout.passger_list_sub, null);
			holder.nameText = (TextView) view.findViewById(R.id.nameText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			PassengerListSub sub=(PassengerListSub) passengerList.get(groupPosition).getPassger().get(childPosition);
			holder.nameText.setText(sub.getName()+"");
			holder.timeText.setText(sub.getTime()+"");
			
			return view;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return passengerList.get(groupPosition).getPassger().size();
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return passengerList.get(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			return passengerList.size();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parentContext).inflate(R.layout.passger_list, null);
			TextView levelText = (TextView) view.findViewById(R.id.levelText);
			
			TextView timeText = (TextView) view.findViewById(R.id.countText);
			PassengerList passengerLists = passengerList.get(groupPosition);
			// The number shown is the stored count value, not the live size of the child list.
			timeText.setText(passengerLists.getCount()+"");
			// Every group gets the same fixed level label, whatever its level value.
			levelText.setText("一级名单");
			return view;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}
	
	static class ViewHolder {
		TextView nameText;
		TextView timeText;
	}
	
}
