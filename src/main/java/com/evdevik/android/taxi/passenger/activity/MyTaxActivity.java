/*
 * Shows the passenger's invoice screen, loads the amount still available for invoicing, and
 * submits an invoice request to the taxi server. Work runs in two stages. On creation a background
 * AsyncTask posts the account figures, and on submit a plain Thread running TaxCreateTask posts
 * the server's verdict. Both report through the activity's Handler as a Message whose what code
 * selects a branch in handleMessage on the main thread. Three text watchers keep the read-only
 * total in step with whichever entry mode the toggle shows, and submitTax validates that total
 * before starting the request thread.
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements Handler.Callback so the Handler built in onCreate passes every background message to
 * handleMessage below.
 */
public class MyTaxActivity extends Activity implements Constant, Handler.Callback {

	private TextView tvTitle ;
	private LinearLayout backLayout;
	
	private MyApp myApp;
	/**
	 * Created in onCreate on the main thread, so messages that background tasks send through it
	 * are handled on the UI thread. It is null before onCreate runs.
	 */
	private Handler handler;
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Request code passed to every startActivityForResult here. onActivityResult ignores all
	 * results, so the value is never checked.
	 */
	private int SELECT_ROUTE = 101;
	private TextView rightTv;


	private LinearLayout submitLayout;
	private TextView walletMoneyText;//钱包余额
	private TextView couponCountText;//优惠券张数
	private TextView phoneNumText;//手机号
	private ClearEditText tvTaitou;//发票抬头
	private ClearEditText editNickname;//收件人姓名
	private ClearEditText editAddress;//收件地址
	private ClearEditText editPhoneNum;//收件手机号
	private ClearEditText editTaxiMoney;
	private ToggleButton slideSwitch;//是否多张发票切换按钮
	private LinearLayout mutiTaxiLayout;//多张发票布局
	private LinearLayout inputTaxMoneyLayout;//单张发票布局
	private TextView ableTaxMoneyTxt;
	private TextView totalTaxMoneyTxt;
	private ClearEditText editTaxMoneyOfone;//单张发票的金额
	private ClearEditText editTaxNum;//开票数量
	private ClearEditText editInputTaxMoney;//输入开票金额
	private LinearLayout selectRouteLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tax);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		setListeners();
		
		showWaitDialog("正在获取数据…");
		new GetAccountTaxTask().execute();
	}

	/**
	 * The three watcher fields are initialised with the instance, before onCreate runs, so they
	 * are already non-null when attached here.
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("发票记录");
		ableTaxMoneyTxt = (TextView) findViewById(R.id.ableTaxMoneyTxt);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
		selectRouteLayout = (LinearLayout) findViewById(R.id.selectRouteLayout);
		
		tvTitle.setText(getResources().getString(R.string.my_tax_title));
		phoneNumText = (TextView) findViewById(R.id.phoneNumTxt);
		walletMoneyText = (TextView) findViewById(R.id.walletMoneyText);
		couponCountText = (TextView) findViewById(R.id.couponCountText);
		tvTaitou = (ClearEditText) findViewById(R.id.editTaitou);
		editNickname = (ClearEditText) findViewById(R.id.editNickname);
		editAddress = (ClearEditText) findViewById(R.id.editAddress);
		
		slideSwitch = (ToggleButton) findViewById(R.id.slideSwitch);
		mutiTaxiLayout = (LinearLayout) findViewById(R.id.mutiTaxiLayout);
		inputTaxMoneyLayout = (LinearLayout) findViewById(R.id.inputTaxMoneyLayout);
		totalTaxMoneyTxt = (TextView) findViewById(R.id.totalTaxMoneyTxt);
		// This phone number is the one submitTax requires to be non-empty.
		phoneNumText.setText(myApp.getCurPassenger().getPhoneNum());
		
		editTaxMoneyOfone = (ClearEditText) findViewById(R.id.editTaxMoneyOfone);
		editTaxNum = (ClearEditText) findViewById(R.id.editTaxNum);
		editInputTaxMoney = (ClearEditText) findViewById(R.id.editInputTaxMoney);
		
		editTaxNum.addTextChangedListener(mTextWatcher);
		editTaxMoneyOfone.addTextChangedListener(oneTaxMoneyTextWatcher);
		editInputTaxMoney.addTextChangedListener(inputTaxMoneyTextWatcher);
	}
	
	@Override
	protected void onResume() {
		myApp.getCurPassenger();
		super.onResume();
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyTaxActivity.this, MyTaxRecordListActivity.class);
				startActivityForResult(i, SELECT_ROUTE);
			}
		});
		findViewById(R.id.taxNoticeTxt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyTaxActivity.this, ShowHtml.class);
				String urlPath = new StringBuilder(getResources().getString(R.string.api_http_url)).append("/taxi_passenger/").append("newsShow.faces?newsId=6").toString();
				i.putExtra("title", "开票说明");
				i.putExtra("url", urlPath);
				startActivityForResult(i, SELECT_ROUTE);
			}
		});
		findViewById(R.id.taxNoticeImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyTaxActivity.this, ShowHtml.class);
				String urlPath = new StringBuilder(getResources().getString(R.string.api_http_url)).append("/taxi_passenger/taxNotice.html").toString();
				i.putExtra("title", "使用说明");
				i.putExtra("url", urlPath);
				startActivityForResult(i, SELECT_ROUTE);
			}
		});
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks connectivity before any validation or network thread.
				if(! myApp.isNetworkAvailable()){
					myApp.displayToast(getResources().getString(R.string.no_network));
					return ;
				}
				submitTax();
			}
		});
		slideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editTaxMoneyOfone.setText("");
				editTaxNum.setText("");
				editInputTaxMoney.setText("");
				totalTaxMoneyTxt.setText("0");
				if(isChecked){
					mutiTaxiLayout.setVisibility(View.VISIBLE);
					inputTaxMoneyLayout.setVisibility(View.GONE);
				}else{
					mutiTaxiLayout.setVisibility(View.GONE);
					inputTaxMoneyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Both dialog helpers store into the single dialog field, so closeProgressDialog dismisses
	 * whichever was shown last. Cancelling only hides the dialog; the background work keeps
	 * running and its message still arrives.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	ProgressDialog dialog = null;
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Clearing the field after dismissing makes repeated calls harmless. handleMessage calls this
	 * for every message, including ones that arrive with no dialog open.
	 */
	protected void closeProgressDialog() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Results from the invoice record, notice and usage screens are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		switch (msg.what) {
		case 701:
			if (msg.getData() != null) {
				// Expects a result of the form money_count. For example, "12.5_3" shows 12.5 as
				// the wallet balance and 3张 in green, while a count of 0 turns the text gray.
				String[] strArray = msg.getData().getString("result").split("_");
				String money = strArray[0];
				String bondIdStr = strArray[1];
				
				walletMoneyText.setText(money);
				int count = Integer.parseInt(bondIdStr);
				couponCountText.setText(count + "张");
				if(count > 0){
					couponCountText.setTextColor(getResources().getColor(R.color.green_font_color));
				}else{
					couponCountText.setTextColor(getResources().getColor(R.color.gray_color));
				}
			}
			break;
		// The whole trimmed server response becomes the invoiceable amount, and submitTax later
		// parses it as a double.
		case 716:
			if (msg.getData() != null) {
				String taxMoney = msg.getData().getString("result");
				ableTaxMoneyTxt.setText(taxMoney);
			}
			break;
		// Sent only when the submit request returns "ok". The screen closes after the alert.
		case 4001:
			myApp.displayAlertDialog("成功提交。");
			finish();
			break;
		// 703 is the account task's default when the request throws, and 4003 is the submit task's
		// default and its mapping for "forbidden" and "error".
		case 703:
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

	
	
	/**
	 * Checks run in a fixed order and stop at the first failure: total present and not "0", total
	 * within the available amount, then title, contact, phone and address. For example, a total of
	 * 150 against an available 100.5 stops with the over-limit alert. In single mode one invoice
	 * of the whole total is sent. In multi mode, with 3 invoices of 50 each, num is 3, price is 50
	 * and the total is 150.
	 */
	public void submitTax(){
		if(TextUtils.isEmpty(totalTaxMoneyTxt.getText().toString()) 
				|| totalTaxMoneyTxt.getText().toString().equals("0")){
			myApp.displayAlertDialog("金额必须大于0");
			return;
		}
		double totalTaxMoney = Double.parseDouble( totalTaxMoneyTxt.getText().toString());
		double ableTaxMoney = Double.parseDouble(ableTaxMoneyTxt.getText().toString());
		if(totalTaxMoney > ableTaxMoney){
			myApp.displayAlertDialog("金额不能大于可开发票金额!");
			return ;
		}
		
		if(TextUtils.isEmpty(tvTaitou.getText().toString())){
			myApp.displayAlertDialog("抬头必须填写");
			return ;
		}
		if(TextUtils.isEmpty(editNickname.getText().toString())){
			myApp.displayAlertDialog("联系人必须填写");
			return ;
		}
		if(TextUtils.isEmpty(phoneNumText.getText().toString())){
			myApp.displayAlertDialog("联系电话必须填写");
			return ;
		}
		if(TextUtils.isEmpty(editAddress.getText().toString())){
			myApp.displayAlertDialog("收件地址必须填写");
			return ;
		}
		int num = 1;
		double price = totalTaxMoney;
		if(slideSwitch.isChecked()){
			num = Integer.parseInt(editTaxNum.getText().toString());
			price = Integer.parseInt(editTaxMoneyOfone.getText().toString());
		}
		showProgressDialog();
		// A previous submit thread that is still running is interrupted. TaxCreateTask checks the
		// flag only on entry, so an in-flight request still finishes and posts its message.
		if(thread != null){
			if(thread.isAlive()){
				thread.interrupt();
			}
		}
		thread = new Thread(new TaxCreateTask(this, num, price, totalTaxMoney));
		thread.start();
		
	}
	Thread thread ;
	/**
	 * Sends the invoice request off the main thread. run uses num, price and totalPrice from the
	 * second constructor; orderList from the first is stored but not read by run. The form values
	 * are read straight from the enclosing activity's views when run executes.
	 */
	public class TaxCreateTask  implements Runnable, Constant {

		Context mContext;
		Activity activity;
		MyApp myApp;
		List<TaxiOrder> orderList;
		public TaxCreateTask(Context context, List<TaxiOrder> orderList) {
			mContext = context;
			myApp = (MyApp) ((Activity)mContext).getApplication();
			activity = (Activity) context;
			this.orderList = orderList;
			Log.d("TAXI_PASSENGER", "Thread "+ TaxCreateTask.class.getSimpleName() + " started...");
		}
		int num;
		double price;
		double totalPrice;
		public TaxCreateTask (Context context, int num, double price, double totalPrice) {
			mContext = context;
			myApp = (MyApp) ((Activity)mContext).getApplication();
			activity = (Activity) context;
			this.num = num;
			this.price = price;
			this.totalPrice = totalPrice;
			Log.d("TAXI_PASSENGER", "Thread "+ TaxCreateTask.class.getSimpleName() + " started...");
		}
		
		@Override
		public void run() {
			// The only interruption check; once past it, the request runs to completion.
			if(Thread.currentThread().isInterrupted()){
				return ;
			}
			
			HttpClient httpclient;
			String url ;
			httpclient = new DefaultHttpClient();
			url = new StringBuilder(mContext.getResources().getString(R.string.api_http_url))
					.append("/taxi_passenger/taxRequest.faces").toString();
			Message msg = new Message();
			// Defaults to 4003, so a null response or any text other than the four known replies
			// shows the failure toast.
			msg.what = 4003;
			
			// Credentials are sent with every request because the server reports "login_error"
			// when they fail, which maps to 20010.
			Map<String, String> params = new HashMap<String, String>();
			Passenger curPassenger = myApp.getCurPassenger();
			params.put("phoneNum", curPassenger.getPhoneNum());
			params.put("password", curPassenger.getPassword());
			params.put("totalMoney", totalPrice+"");
			params.put("num", num+"");
			params.put("price", price+"");
			params.put("address", tvTaitou.getText().toString());
			params.put("contactor", editNickname.getText().toString());
			params.put("address", editAddress.getText().toString());
			params.put("taxTitle", tvTaitou.getText().toString());
			
			Log.d("TAXI_PASSENGER", "url:" + url);
			String response;

			response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params,"utf-8");
			Log.d("TAXI_PASSENGER", "response text:" + response);
			// Replies are trimmed before comparison, so surrounding whitespace or a trailing
			// newline still matches.
			if (response != null) {
				response = response.trim();
				if (response.equals("forbidden")) {
					msg.what = 4003;
				} else if (response.equals("login_error")) {
					msg.what = 20010;
				} else if (response.equals("error")) {
					msg.what = 4003;
				}else if(response.equals("ok")){
					msg.what = 4001;
				}
			}
			
			((MyTaxActivity)activity).getHandler().sendMessage(msg);
		}

	}
	
	/**
	 * Fires for the invoice-count field in multi mode; the total is recomputed after every edit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            log("afterTextChanged==");
            computeTotalTaxMoney();
        }

    };

	/**
	 * Fires for the per-invoice amount field in multi mode, sharing the same recomputation as the
	 * count field.
	 */
	TextWatcher oneTaxMoneyTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            log("afterTextChanged==");
            computeTotalTaxMoney();
        }

    };
    
	/**
	 * Single mode copies the typed text into the total verbatim. For example, "12.5" becomes the
	 * total that submitTax parses as a double, and empty text yields an empty total, which
	 * submitTax rejects.
	 */
	TextWatcher inputTaxMoneyTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            log("afterTextChanged==");
            
            totalTaxMoneyTxt.setText(editInputTaxMoney.getText().toString());
            
        }

    };
    
    
    
    /**
     * Logs at error level under a fixed tag, whatever the message's importance.
     */
    private void log(String text) {
    	Log.e("ActivityMain", text);
    }

    
    /**
     * Yields "0" while either field is empty. Otherwise it parses both as int and shows the
     * product, so 3 invoices of 50 give "150". Both fields must hold whole numbers for the parse
     * to succeed.
     */
    public void computeTotalTaxMoney(){
    	String taxNumStr = editTaxNum.getText().toString();
    	String taxMoneyOfOneStr = editTaxMoneyOfone.getText().toString();
    	if(TextUtil.isEmpty(taxNumStr) || TextUtil.isEmpty(taxMoneyOfOneStr)){
    		totalTaxMoneyTxt.setText("0");
    	}else{
    		int taxNum = Integer.parseInt(taxNumStr);
    		int taxMoneyOfOne = Integer.parseInt(taxMoneyOfOneStr);
    		totalTaxMoneyTxt.setText(new StringBuilder().append(taxNum*taxMoneyOfOne).toString());
    	}
    }
	
	/**
	 * Fetches the invoiceable amount for the current passenger. The result goes out through the
	 * activity's handler, not through onPostExecute, which is why doInBackground returns null.
	 */
	private class GetAccountTaxTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			HttpClient httpclient;
			httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url = new StringBuilder(url).append("/taxi_passenger/acountTaxMoney.faces").toString();
			// the credentials travel in the request body, so the url holds no credentials
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpPost request = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			pairs.add(new BasicNameValuePair("password", passenger.getPassword()));
			Message msg = new Message();
			// 703 stays in place if any exception escapes the request, which handleMessage reports
			// as a failed request.
			msg.what = 703;

			try {
				request.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				// BasicResponseHandler throws for HTTP statuses of 300 and above, so error pages
				// land in the catch blocks and keep code 703.
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text------------:" + response);
				response = response.trim();
				// "forbidden" and "error" both map to 4003, and "login_error" maps to 20010. Any
				// other text is taken as the available amount and sent as 716.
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
					msg.what = 716;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure alike, so the connection manager is always
				// released and exactly one message always reaches handleMessage to close the wait
				// dialog.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}
	}
}
