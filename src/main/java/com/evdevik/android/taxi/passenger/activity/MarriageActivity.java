/*
 * Lets a passenger book wedding cars and pay a deposit for them. On start it fetches brand, car
 * model and wedding-company lists from the server into the shared MyApp. The user then picks
 * brand, model, color, company, time and both addresses through dialog activities, whose results
 * arrive in onActivityResult. The quantity typed times MyApp's marry price gives the deposit shown
 * in bargainMoneyTxt. Pressing pay runs submit and then alipay, which signs an order for that
 * deposit and runs the Alipay PayTask on a worker thread. All background work reports through the
 * one Handler into handleMessage, which, on a successful payment status, starts saveOrderTask to
 * post the reservation.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.AlipayUtil;
import com.alipay.android.msp.Project;
import com.alipay.android.msp.Rsa;
import com.alipay.sdk.app.PayTask;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.entity.Brand;
import com.evdevik.android.taxi.passenger.entity.CarModel;
import com.evdevik.android.taxi.passenger.entity.MarriageCompany;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler built in onCreate sends every worker-thread
 * result to handleMessage on the UI thread.
 */
public class MarriageActivity extends Activity implements Constant,Handler.Callback {
	/**
	 * Message codes for handleMessage; RQF_PAY and RQF_LOGIN are handled the same way, with the
	 * Alipay result string carried in msg.obj.
	 */
	private static final int PAY_RECHARGE_SUCCESS = 3;
	private static final int RQF_LOGIN = 2;
	private static final int RQF_PAY = 1;
	private static final int UPDATE_ORDER_PAY_SUCCESS = 4;
	private MyApp myApp;
	private LinearLayout brandLayout,timeLayout,startLayout,endLayout,marriageCompanyLauout;
	private TextView bargainMoneyTxt,tvTitle;
	private TextView brandTxt,carModelTxt,timeTxt,startTxt,endTxt,marriageCompanyTxt;
	private Handler handler;
	private ClearEditText editId,editUsername,editNum;
	private Button zcBtn,hcBtn;
	/**
	 * One progress dialog shared by showWaitDialog and showProgressDialog; a second show replaces
	 * the reference, and handleMessage closes whatever it holds on every message.
	 */
	ProgressDialog dialog=null;
	private LinearLayout backLayout;
	private Button viewBtn,changeBtn,cancelBtn;
	private LinearLayout carModelLayout, colorLayout;
	private TextView colorTxt, phoneNumTxt;

	/**
	 * Server-side ids looked up by name in MyApp when a picker returns in onActivityResult, and
	 * sent by saveOrderTask; each stays null until its picker returns.
	 */
	public Integer selectBrandId,selectCarModelId,selectMarriageCompanyId,colorId;
	/**
	 * Reservation time normalised to yyyy-MM-dd HH:mm, which is the form sent to the server, while
	 * timeTxt shows a separate display form.
	 */
	private String reserveTimeStr;
	/**
	 * Addresses returned by the place pickers; saveOrderTask reads their name, latitude and
	 * longitude.
	 */
	AddressInfo selectStartAddressInfo,selectEndAddressInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews, because every findViewById lookup there depends
		// on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marriage_reserve);
		
		myApp=(MyApp) getApplication();
		// Binding the Handler here attaches it to the UI thread's looper, so messages sent from
		// GetDataTask, saveOrderTask and the pay thread are all handled on that thread.
		handler=new Handler(this);
		findViews();
		setListeners();

		// Starts the list fetch right away, so the brand and company pickers can use MyApp's
		// arrays once message 701 arrives.
		refresh();
		// Assigned after refresh; onTouchEvent dereferences manager, so this must stay in
		// onCreate.
		manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches that no view has consumed, so a press on empty
		// space hides the soft keyboard of whichever view holds focus.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void refresh() {
		// Without a network it only shows a toast, and no lists are loaded for this screen.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}

		// The dialog opened here is closed by handleMessage when GetDataTask posts its message,
		// whether that reports success or failure.
		showWaitDialog("正在获取数据…");
		new GetDataTask().execute();
	}
	
	protected void showWaitDialog(String title) {
		dialog=ProgressDialog.show(MarriageActivity.this, null, title);
		dialog.setCancelable(true);
		// Cancelling by back press only dismisses the dialog; the background work keeps running
		// and still posts its message.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	
	private void findViews(){
	    tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("预约");
		
		bargainMoneyTxt=(TextView) findViewById(R.id.bargainMoneyTxt);
		editNum=(ClearEditText) findViewById(R.id.editNum);
	    editNum.clearFocus();
	    
		brandTxt=(TextView) findViewById(R.id.brandTxt);
		carModelTxt =(TextView) findViewById(R.id.carModelTxt);
		timeLayout=(LinearLayout) findViewById(R.id.timeLayout);
		startLayout=(LinearLayout) findViewById(R.id.startLayout);
		endLayout=(LinearLayout) findViewById(R.id.endLayout);
		marriageCompanyTxt=(TextView) findViewById(R.id.marriageCompanyTxt);
		backLayout=(LinearLayout) findViewById(R.id.backLayout);
		changeBtn=(Button) findViewById(R.id.changeBtn);
		
		brandLayout = (LinearLayout) findViewById(R.id.brandLayout);
		carModelLayout = (LinearLayout) findViewById(R.id.carModelLayout);
		marriageCompanyLauout = (LinearLayout) findViewById(R.id.marriageCompanyLauout);
		colorTxt = (TextView) findViewById(R.id.colorTxt);
		
		timeTxt=(TextView) findViewById(R.id.timeTxt);
		startTxt=(TextView) findViewById(R.id.startTxt);
		endTxt=(TextView) findViewById(R.id.endTxt);
		
		zcBtn=(Button) findViewById(R.id.zcBtn);
		hcBtn=(Button) findViewById(R.id.hcBtn);
		
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		// Fills MyApp's color list that the color picker and getColorId rely on.
		myApp.initColorArray();
		
	}
	
	private void setListeners(){
		zcBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishes this screen before it opens OrderComfirmActivity, so back from there
				// does not return here; the reserve extra is set to true.
				finish();
				Intent i=new Intent(MarriageActivity.this,OrderComfirmActivity.class);
				i.putExtra("reserve", true);
				startActivity(i);
			}});
		
		hcBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		
		findViewById(R.id.brandLayout).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				
				Intent intent = new Intent(MarriageActivity.this, SelectBrandDialogActivity.class);
				// Request codes 1584 to 1588 link each picker to its branch in onActivityResult:
				// brand, car model, wedding company, color and time.
				startActivityForResult(intent, 1584);
			}
		});
		
		timeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				
				Intent intent = new Intent(MarriageActivity.this, SelectTimeDialogActivity.class);
				startActivityForResult(intent, 1588);
			}
		});
		
		startLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				
				Intent i =new Intent(MarriageActivity.this,SetStartPlaceActivity.class);
				startActivityForResult(i, HOME_OPTION.RESERVE_START_PLACE_SELECT);
			}
		});
		
		endLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				
				Intent i =new Intent(MarriageActivity.this,SetEndPlaceActivity.class);
				startActivityForResult(i, HOME_OPTION.RESERVE_END_PLACE_SELECT);
			}
		});
		
		colorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				
				Intent intent = new Intent(MarriageActivity.this, SelectColorDialogActivity.class);
				startActivityForResult(intent, 1587);
			}
		});
		
		carModelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}

				// The model list depends on the chosen brand, because onActivityResult reloads
				// MyApp's car models each time a brand is picked.
				if(selectBrandId==null){
					myApp.displayToast("请先选择品牌");
					return;
				}
				if (myApp.getCarModelArray() == null || myApp.getCarModelArray().length == 0) {
					myApp.displayToast("该品牌尚未录入车型数据!");
					return;
				}
				
				Intent intent = new Intent(MarriageActivity.this, SelectCarModelDialogActivity.class);
				intent.putExtra("brandId",selectBrandId);
				startActivityForResult(intent, 1585);
			}
		});
		
		marriageCompanyLauout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}

				Intent intent = new Intent(MarriageActivity.this, SelectMarriageCompanyDialogActivity.class);
				startActivityForResult(intent, 1586);
			}
		});
		
		findViewById(R.id.payLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (!myApp.isNetworkAvailable()) {
			        myApp.displayToast(getResources().getString(R.string.no_network));
			        return;
			    }

			    submit();
			}
		});
		
		editNum.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				// Nothing to compute while the quantity field is empty
				if (TextUtils.isEmpty(editNum.getText().toString())) {
					return;
				}
				String marryPrice = myApp.getMarryPrice();		
				int marryPriceInt = Integer.parseInt(marryPrice);
				int num = Integer.parseInt(editNum.getText().toString());
				bargainMoneyTxt.setText(new StringBuilder(String.valueOf(marryPriceInt*num)).toString());
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
	}
	
	/**
	 * Checks time, start, end, brand, model, color and quantity in that order and toasts the first
	 * one that is empty; the wedding company is not checked, and only when all pass does payment
	 * start.
	 */
	public void submit(){
		String timeStr = timeTxt.getText().toString();
		if (TextUtils.isEmpty(timeStr)) {
			myApp.displayToast("时间必须填写!");
			return;
		}
		
		String startStr = startTxt.getText().toString();
		if (TextUtils.isEmpty(startStr)) {
			myApp.displayToast("出发地必须填写!");
			return;
		}
		
		String endStr = endTxt.getText().toString();
		if (TextUtils.isEmpty(endStr)) {
			myApp.displayToast("目的地地必须填写!");
			return;
		}
		
		String brand = brandTxt.getText().toString();
		if (TextUtils.isEmpty(brand)) {
			myApp.displayToast("车辆品牌必须填写!");
			return;
		}
		String carModelStr = carModelTxt.getText().toString();
		if (TextUtils.isEmpty(carModelStr)) {
			myApp.displayToast("出型必须填写!");
			return;
		}
		String colorStr = colorTxt.getText().toString();
		if (TextUtils.isEmpty(colorStr)) {
			myApp.displayToast("颜色必须填写!");
			return;
		}
		String numStr = editNum.getText().toString();
		if (TextUtils.isEmpty(numStr)) {
			myApp.displayToast("数量必须填写!");
			return;
		}
		
		// The order is saved only after Alipay reports success, through handleMessage and
		// updateAcountBecomeVip, not here.
		alipay();
	}
	
	protected void showProgressDialog() {
		dialog=ProgressDialog.show(MarriageActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Nulls the field after dismissing, so a second call, or closeWaitDialog, does nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void log(String text){
		Log.e("marriageActivity", text);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The checks are separate ifs rather than else-ifs, but each pairs a distinct request code
		// with RESULT_OK, so at most one branch runs per result.
		if (requestCode == HOME_OPTION.RESERVE_START_PLACE_SELECT && resultCode == Activity.RESULT_OK) {
			selectStartAddressInfo=(AddressInfo)data.getSerializableExtra("selectAddressInfo");
			startTxt.setText(selectStartAddressInfo.getName());
		}
		if (requestCode == HOME_OPTION.RESERVE_END_PLACE_SELECT && resultCode == Activity.RESULT_OK) {
			selectEndAddressInfo=(AddressInfo)data.getSerializableExtra("selectAddressInfo");
			endTxt.setText(selectEndAddressInfo.getName());
		}
		
		if(requestCode == 1588 && resultCode == Activity.RESULT_OK){
			String reservetime = data.getStringExtra("reservetime");
			System.out.println("reservetime=="+reservetime);
			// Parses and re-formats the picked time so that reserveTimeStr always has the
			// yyyy-MM-dd HH:mm pattern, whatever padding the picker produced.
			if (!CommMethod.isEmpty(reservetime)) {
				Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
				
				reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
				reserveTimeStr = reservetime;
				
				String timeStr = CommMethod.getDateStr(reserveDate);
				timeTxt.setText(timeStr);
			}
		}
		
		if (requestCode == 1584 && resultCode == Activity.RESULT_OK) {
			String selectStr = data.getStringExtra("selectStr");
			brandTxt.setText(selectStr);
			
			// The id comes from a name lookup in MyApp, so two brands with the same name would
			// resolve to the one getBrandId returns.
			selectBrandId = myApp.getBrandId(selectStr);
			// Clearing the model text and reloading the models for the new brand forces a fresh
			// model pick, since submit rejects an empty carModelTxt.
			carModelTxt.setText("");	
			myApp.initCarModel(selectBrandId);
			Log.d("", "选择了selectBrandId＝" + selectBrandId);

		}
		
		if (requestCode == 1585 && resultCode == Activity.RESULT_OK) {
			String selectStr = data.getStringExtra("selectStr");	
			carModelTxt.setText(selectStr);
			selectCarModelId = myApp.getCarModelId(selectStr);
		}
		
		if (requestCode == 1586 && resultCode == Activity.RESULT_OK) {
			String selectStr = data.getStringExtra("selectStr");	
			marriageCompanyTxt.setText(selectStr);
			selectMarriageCompanyId = myApp.getMarriageCompanyId(selectStr);
		}
		if (requestCode == 1587 && resultCode == Activity.RESULT_OK) {
			String selectStr = data.getStringExtra("selectStr");	
			colorTxt.setText(selectStr);
			colorId = myApp.getColorId(selectStr);
		}
	}

	/**
	 * Loads the pick lists once per refresh; the returned list is always null and onPostExecute is
	 * not overridden, so results reach the UI only through MyApp and the handler message.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();

			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// Credentials travel URL-encoded in the query string of a POST.
			url += "/taxi_passenger/getMarriageCarInfo.faces?phoneNum="
					+ URLEncoder.encode(passenger.getPhoneNum()) + "&password=" + URLEncoder.encode(passenger.getPassword());
			// Log the request without the password part
			Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
			HttpPost request = Utils.formPost(url);
			Message msg = new Message();
			// 703 stays as the code if execute throws; handleMessage has no case for it, so it
			// only closes the dialog.
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// The server answers plain words for failures: forbidden and error both become
				// 4003 and login_error becomes 20010; anything else is parsed as JSON.
				if (response.equals("forbidden")) {
					msg.what = 4003;
				}
				else if (response.equals("login_error")) {
					msg.what = 20010;
				}
				else if (response.equals("error")) {
					msg.what = 4003;
				}
				else {
					try {
						
						
						JSONObject jsonObj = new JSONObject(response);
						JSONArray array;
						int j;
						JSONObject json;
						// Each list key is optional; when one is missing, MyApp keeps the values
						// it already held for that list.
						if (jsonObj.has("brandList")) {
							
							array = jsonObj.getJSONArray("brandList");
							
							// The name array and the entity list are filled at the same index, so
							// the names shown by a picker line up with the Brand objects.
							String[] brandArray = new String[array.length()];
							
							List<Brand> brandList = new LinkedList<Brand>();
							j = array.length();
							for (int i = 0; i < j; i++) {
								
								json = (JSONObject) array.get(i);
								Brand brand = new Brand(json);
								brandList.add(brand);
								brandArray[i] = brand.getName();
							}
							myApp.setBrandArray(brandArray);
							myApp.setBrandList(brandList);
						}
						
						if (jsonObj.has("carModelList")) {
							log("##carModelList.....");
							array = jsonObj.getJSONArray("carModelList");	
							List<CarModel> carModelList = new LinkedList<CarModel>();
							j = array.length();
							for (int i = 0; i < j; i++) {
								json = (JSONObject) array.get(i);
								CarModel carModel = new CarModel(json);
								carModelList.add(carModel);
							}
							log("##carModelList.size()=="+carModelList.size());
							myApp.setCarModelList(carModelList);
						}
						
						if (jsonObj.has("marriageCompanyList")) {
							array = jsonObj.getJSONArray("marriageCompanyList");	
							String[] marriageCompanyArray = new String[array.length()];
							List<MarriageCompany> marriageCompanyList = new LinkedList<MarriageCompany>();
							j = array.length();
							for (int i = 0; i < j; i++) {
								json = (JSONObject) array.get(i);
								MarriageCompany marriageCompany = new MarriageCompany(json);
								marriageCompanyList.add(marriageCompany);
								marriageCompanyArray[i] = marriageCompany.getName();
							}
							myApp.setMarriageCompanyList(marriageCompanyList);
							myApp.setMarriageCompanyArray(marriageCompanyArray);
						}
						// Set only after all present lists are stored; a JSONException part way
						// through turns it into 4003, though lists stored before the error stay in
						// MyApp.
						msg.what = 701;
					} catch (JSONException e1) {
						e1.printStackTrace();
						msg.what = 4003;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				
				// In finally so the dialog is always closed, even after an exception, and the
				// connection manager is shut down after each request.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * Runs on a plain Thread started by updateAcountBecomeVip and reads the outer activity's
	 * selections and views to build the order.
	 */
	public class saveOrderTask implements Runnable,Constant {

		Context mContext;
		MyApp myApp;
		Activity activity;
		double totalPrice;
		int num;
		double price;
		List<TaxiOrder> orderList;
		public saveOrderTask (Context context) {
			mContext = context;
			myApp = (MyApp)((Activity) mContext).getApplication();
			activity = (Activity) context;
			Log.d("TAXI_PASSENGER", "Thread IntegralChangeTask started...");
		}

		@Override
		public void run() {
			// The interrupt flag is checked once at start; an interrupt during the request does
			// not stop it.
			if (!Thread.currentThread().isInterrupted()) {
				HttpClient httpclient = new DefaultHttpClient();

				String url = mContext.getResources().getString(R.string.api_http_url);
				url += "/taxi_passenger/saveMarriageUseCarOrder.faces";

				Message msg = new Message();
				// Defaults to 4003, so a null response or any reply other than the known words is
				// reported as a failed request.
				msg.what = 4003;

				Map<String, String> params = new HashMap<String, String>();
				Passenger curPassenger = myApp.getCurPassenger();
				params.put("phoneNum", curPassenger.getPhoneNum());
				params.put("password", curPassenger.getPassword());
				// String concatenation turns a still-null Integer id into the text null in these
				// parameters.
				params.put("payType", "A");
				params.put("reserveTime", reserveTimeStr);
				params.put("brandId", "" + selectBrandId);
				params.put("carModelId", "" + selectCarModelId);
				params.put("colorId", "" + colorId);
				params.put("num", new StringBuilder(String.valueOf(editNum.getText().toString())).toString());
				params.put("selectMarriageCompanyId", "" + selectMarriageCompanyId);
				params.put("bargainMoney",new StringBuilder(String.valueOf(bargainMoneyTxt.getText().toString())).toString());
				params.put("startAddress",new StringBuilder(String.valueOf(selectStartAddressInfo.getName())).toString());
				params.put("startLati", selectStartAddressInfo.getLati());
				params.put("startLongi", selectStartAddressInfo.getLongi());
				params.put("endAddress",selectEndAddressInfo.getName());
				params.put("endLati",selectEndAddressInfo.getLati());
				params.put("endLongi",selectEndAddressInfo.getLongi());

				Log.d("TAXI_PASSENGER", "url:" + url);
				String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					if (response.equals("forbidden")) {
						msg.what = 4003;
					} else if (response.equals("login_error")) {
						msg.what = 20010;
					} else if (response.equals("error")) {
						msg.what = 4003;
					} else if (response.equals("ok")) {
						msg.what = 4001;
					} 

				}
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Runs before the switch, so every message, including 703 and 701 from the list fetch,
		// closes the current progress dialog.
		closeProgressDialog();
		switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				com.alipay.android.msp.Result result = new com.alipay.android.msp.Result((String)msg.obj);
				result.parseResult();
				String res = result.getResultStatus();
				// Only the status string 支付成功 leads on to saving the order; any other status is
				// shown to the user as a toast.
				if (res != null) {
					if (res.equals("支付成功")) {
						updateAcountBecomeVip();
					}
					else {
						Toast.makeText(MarriageActivity.this, res, Toast.LENGTH_SHORT)
						.show();
					}
				}
				break;
			}
			case 4001:{
				myApp.displayAlertDialog("您的预约申请已经成功提交！");
				finish();
				break;
			}
			case PAY_RECHARGE_SUCCESS: {
				closeWaitDialog();
				myApp.displayToast("支付成功");
				break;
			}
			case 4003:
				myApp.displayToast("请求失败。");
				break;
			case 20010:
				myApp.displayToast("登录失败。");
				break;
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run too; this one is built only
		// with a callback and does not override it.
		return false;
	}

	
	/**
	 * Holds the most recent saveOrderTask thread; a new payment success replaces the reference
	 * without touching the older thread.
	 */
	Thread thread;
	public void alipay() {
		
		// The deposit text set by the quantity watcher is both the payment amount and part of the
		// order subject.
		String payPrice = bargainMoneyTxt.getText().toString();
		
		try {
			Log.i("ExternalPartner", "onItemClick");
			String paySubject =  "预定婚车服务定金"+payPrice+"元" ;
			String notifyUrl="";
			String outTradeNo="";
			String price = payPrice;
			Project project = new Project(paySubject, paySubject, price);
			// The order string is built by AlipayUtil, then signed with RSA; the signature is
			// URL-encoded before it is appended in quotes with the sign type.
			String info = AlipayUtil.getNewOrderInfo(project, notifyUrl, outTradeNo);
			System.out.println("info:"+info);
			
			String sign = Rsa.sign(info, "YOUR_RSA_PRIVATE_KEY");
			
			System.out.println("sign:"+sign);
			sign = URLEncoder.encode(sign);
			
			info += "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();
			Log.i("ExternalPartner", "start pay");
			Log.i("TAXI_PASSENGER", "info = " + info);

			final String orderInfo = info;

			// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
			// hands the raw result string to the handler as RQF_PAY.
			new Thread() {
				public void run() {
					PayTask alipay = new PayTask(MarriageActivity.this);
					String result = alipay.pay(orderInfo, true);
					Log.i("TAXI_PASSENGER", "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					handler.sendMessage(msg);
				};
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(MarriageActivity.this, "Failure calling remote service",Toast.LENGTH_SHORT).show();
		}

	}
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	InputMethodManager manager;
	/**
	 * Called only from handleMessage after a successful payment status; it shows a progress dialog
	 * that the saveOrderTask message later closes.
	 */
	public void updateAcountBecomeVip() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
			return;
		}

		showProgressDialog();
		thread = new Thread(new saveOrderTask(this));
		thread.start();
		 
	}
}
