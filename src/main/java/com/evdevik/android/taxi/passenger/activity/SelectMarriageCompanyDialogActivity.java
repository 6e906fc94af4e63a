/*
 * Shows a wheel picker seeded from the application's marriage-company array and returns the chosen
 * entry to the caller under "selectStr". The picker can also be refilled from the server. refresh
 * checks connectivity, shows a cancelable wait dialog and starts GetDataTask. The task posts the
 * current passenger's credentials, maps the reply to a message code and sends it to handler.
 * handleMessage then runs on the main thread, closes the wait dialog and, for code 701, turns the
 * reply into Brand objects and reloads the picker with their names.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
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

public class SelectMarriageCompanyDialogActivity extends BaseActivity  implements SexPickerListener,Constant,Handler.Callback{
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private Button cancelBtn;
	private Button confirmBtn;
	String selectStr = "";
	Thread thread;
	private Handler handler;
	List<Brand> brandList = new LinkedList<Brand>();
	String[] brandArray = null;
	private MyApp myApp;
	ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
	}
	private void findViews(){
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		sexPicker.initData(myApp.getMarriageCompanyArray());
		sexPicker.setSexPickerListener(this);
		selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		Log.d("default selectStr==", this.selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}
	/**
	 * Without a network only a toast is shown, and no dialog or request is started.
	 */
	private void refresh(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}
	private void setListeners(){
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectMarriageCompanyDialogActivity.this.finish();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectStr == ""){
					myApp.displayToast("请选择");
				}else{
					Intent i = new Intent();
					i.putExtra("selectStr", selectStr);
					setResult(RESULT_OK,i);
					SelectMarriageCompanyDialogActivity.this.finish();
				}
				
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		this.selectStr=sexValueStr;
	}
	/**
	 * Closing the dialog first means it closes for every code. That includes 703, which
	 * GetDataTask keeps when the request throws and which falls to the default branch.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			Bundle data = msg.getData();
			if(data != null){
				try {
					JSONArray array = new JSONArray(data.getString("result"));
					Brand brand;
					// A reply of three objects, for example, gives a three-slot array filled in
					// order with each Brand's name. brandList is never cleared, so repeated loads
					// append to it, while brandArray holds only the latest reply.
					brandArray = new String[array.length()];
					for (int i = 0, j = array.length(); i < j; i++) {
						JSONObject json = (JSONObject) array.get(i);
						brand = new Brand(json);
						brandList.add(brand);
						brandArray[i] = brand.getName();
					}
					// selectStr is not touched here, so it keeps its earlier value until onPick
					// reports a pick on the new entries.
					sexPicker.initData(brandArray);
					sexPicker.setSexPickerListener(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		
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
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SelectMarriageCompanyDialogActivity.this.finish();
			}
		});
	}
	
	/**
	 * Does the network work off the main thread and reports back only through handler. The list it
	 * returns is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// This lookup sits outside the try block, so getCurPassenger must return a passenger
			// here.
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/getBrandList.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();
			// the password is masked in the log
			Log.d("TAXI_PASSENGER","url:" + url.replace("&password=" + passenger.getPassword(), "&password=***"));
	        HttpPost request = Utils.formPost(url);
	        Message msg = new Message();
	        // 703 is the fallback code, kept only when execute or the checks below throw.
	        msg.what = 703;
	        try { 
                @SuppressWarnings("deprecation")
				String response = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER","response text------------:" + response);
                // Trimming lets the keyword checks ignore surrounding whitespace. Any other body
                // is passed on as 701 for handleMessage to parse as a JSON array.
                response = response.trim();
                if(response.equals("forbidden")){
                	msg.what = 4003;
                }else if(response.equals("login_error")){
					msg.what = 20010;
				}else if(response.equals("error")){
					msg.what = 4003;
				}else{
					Bundle data = new Bundle();
					data.putString("result", response);
					msg.setData(data);
                	msg.what = 701;
                } 
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	            // A new client is built on every run, and shutting down its connection manager
	            // releases its connections. Sending from finally lets the UI thread hear back and
	            // close the wait dialog even when the request failed.
	            httpclient.getConnectionManager().shutdown();
	            handler.sendMessage(msg);
	        }
			return null;

		}
	}
}
