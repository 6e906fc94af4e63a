/*
 * Pays the bond for the current taxi order, by wallet or by Alipay, and returns the new bond id to
 * the order. The price, the hadBond flag and orderId come from Intent extras; orderId is also
 * added to the app's list of orders whose pay button was clicked. Every onResume starts
 * GetPassengerAccountTask, which stores the balance text in money and sends 701 so handleMessage
 * can show it. The pay button checks the amount, the selected method and the balance, then runs
 * BondPayTask. That task stores the response in bondId and sends BOND_PAY_SUCCESS, and
 * handleMessage writes bondId into the current TaxiOrder and finishes with RESULT_OK. money and
 * bondId are written on background threads and read on the UI thread only after the matching
 * handler message.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.task.UpdateWalletTask;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class BondPayWayActivity extends Activity implements Constant,Handler.Callback{
	private LinearLayout backLayout;
	private TextView tvTitle;
	private MyApp myApp;
	private Handler handler; 
	/**
	 * 钱包支付线性布局、支付宝支付线性布局
	 */
	private LinearLayout walletPayLayout,alipaylayout;
	/**   选中键图片：钱包支付、支付宝支付    */
	private ImageView walletPayImage,aliPayImage;
	Thread thread;
	/**
	 * "M" selects the wallet and "A" selects Alipay; the default matches the wallet option.
	 */
	private String payType="M";
	/**
	 * 支付金额、钱包余额
	 */
	private TextView payPriceText,walletMoneyText;
	/**
	 * Raw balance text from the server; it stays null until a balance request succeeds.
	 */
	private String money;
	private String payModel;
	private String payPrice;
	/**
	 * 支付完成按钮
	 */
	private Button nextBtn;
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private String payPriceDesEncrypt;
	private String payStatus="1";
	private String orderId;
	private String bondId;
	/**
	 * Shares the msg.what space with 701, 703, 4003 and 20010, so it must not equal any of them.
	 */
	private final int BOND_PAY_SUCCESS=3;
	private boolean hadBond = false;//是否缴纳保证金
	
	public String getPayPriceDesEncrypt() {
		return payPriceDesEncrypt;
	}
	public void setPayPriceDesEncrypt(String payPriceDesEncrypt) {
		this.payPriceDesEncrypt = payPriceDesEncrypt;
	}

	public Handler getHandler() {
		return handler;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState); 
		setContentView(R.layout.bond_pay_way); 
		myApp = (MyApp) getApplication();
        handler = new Handler(this);
		findViews(); 
		setListeners();
	} 
	
	/**
	 * 初始化控件
	 */
	private void findViews()
	{ 
		tvTitle = (TextView)findViewById(R.id.title);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		tvTitle.setText("支付保证金");
		walletPayImage=(ImageView)findViewById(R.id.walletPayImage);
		aliPayImage = (ImageView) findViewById(R.id.aliPayImage);
		walletPayLayout = (LinearLayout) findViewById(R.id.walletPayLayout);
		alipaylayout = (LinearLayout) findViewById(R.id.alipayLayout);
		payPriceText = (TextView)findViewById(R.id.payPriceText); 
		nextBtn = (Button)findViewById(R.id.nextBtn);
		walletMoneyText = (TextView)findViewById(R.id.walletMoneyText);
		// getExtras() is used without a null check, so callers must always start this screen with
		// extras.
		Intent intent = this.getIntent(); 
		payPrice = intent.getExtras().getString("payPrice");
		if(payPrice != null)payPriceText.setText(payPrice);
		hadBond = intent.getExtras().getBoolean("hadBond");
		if(hadBond){
			nextBtn.setText("已缴保证金");
			nextBtn.setBackgroundResource(R.drawable.logout_btn_bg_selector);
		}
		orderId = intent.getExtras().getString("orderId");
		System.out.println("====orderId:"+orderId);
		// The id is added on every visit, so opening this screen twice for the same order adds it
		// twice.
		if(!CommMethod.isEmpty(orderId)){
			List<String> clickPayOrderIds = myApp.getClickPayOrderIds();
			clickPayOrderIds.add(orderId);
		}
	} 
	
	/**
	 * Example: "12.50" is parsed to 12.5 and shown as "余额：12.5"; a zero or negative balance leaves
	 * the text unchanged.
	 */
	public void setWallect(String money){
		if (money!=null) {
			
		
		double rmbDouble =Double.parseDouble(money);
		if(rmbDouble>0){
		walletMoneyText.setText("余额：" + rmbDouble );
		}
		}
	}
	
	private void setListeners()
	{ 
		walletPayLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d("TAXI_PASSENGER", "walletPayLayout");
				aliPayImage.setImageResource(R.drawable.no_select);
				walletPayImage.setImageResource(R.drawable.select); 
				payType="M";
			}
		});
		alipaylayout.setOnClickListener(new View.OnClickListener(){
			@Override	
			public void onClick(View v) { 
				Log.d("TAXI_PASSENGER", "alipaylayoutS");
				aliPayImage.setImageResource(R.drawable.select);
				walletPayImage.setImageResource(R.drawable.no_select); 
				payType="A";
			}  
		});
		backLayout.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				finish();
			} 
		}); 
		nextBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When the bond is already paid the button does nothing. Example: payPrice "20"
				// with money "15" makes 20 > 15, so the low-balance toast appears. If money is
				// still null, curMoney stays 0 and any positive price is refused.
				if(!hadBond){
					double payPriceDouble = Double.parseDouble(payPrice);
					//判断支付金额是否为0
					if(payPriceDouble==0){
						myApp.displayToast("支付金额为0。");
						return;
					}
					//判断支付方式及余额是否足够
					if(payType.equals("M")){
						double curMoney = 0;
						if(money != null)curMoney = Double.parseDouble(money);
						if(payPriceDouble > curMoney){
							myApp.displayToast("钱包余额不足，请使用其他支付。");
							return;
						}
						bondPay();
					}
					else if(payType.equals("A")){				
					}
				}
			}
			
		});
	}
	

	/**
	 * Both dialog helpers assign the same dialog field; showing a second dialog replaces the
	 * reference, so closeProgressDialog dismisses only the most recent one.
	 */
	protected void showWaitDialog(String text) {
		dialog = ProgressDialog.show(this, null, text);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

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
	 * Nulling the field makes a second call do nothing.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Replaces each character with a middle dot unless the text equals the password hint. Example:
	 * "abc" becomes "···".
	 */
	protected String echoPassword(String str) {
		String password_hint = getResources().getString(R.string.password_hint);
		if (!str.equals(password_hint)) {
			String newStr = "";
			for (int i = 0; (str != null && i < str.length()); i++) {
				newStr += "·";
			}
			str = newStr;
		}
		return str;
	}

	ProgressDialog dialog = null;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume(); 
		// The balance is fetched again on every resume, so it is current after returning from
		// another screen.
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 这里判断requestCode也可以
		// A RESULT_OK from the screen started with request code 1378 is treated as a completed
		// payment.
		if (requestCode == 1378 && resultCode == RESULT_OK) { // RESULT_OK=-1==Activity.RESULT_OK

			paySuccessToHome();

		}
	}
	
	private void paySuccessToHome(){
		Intent intent = new Intent();
		// The caller receives "payResult" = "success" together with RESULT_OK.
		intent.putExtra("payResult", "success");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 *  页面消息处理扩展函数。
	 *  
	 *  @return 返回true表示消息已处理完毕，不再继续传递；返回false，消息交由Handler继续处理。
	 */
	@Override
	public boolean handleMessage(Message msg)	{
		// The dialog is closed for every message, including codes the switch does not list, so
		// each task reply ends the wait state.
		closeProgressDialog();
		switch(msg.what)
		{ 
			case 703:
			case 4003:
			case 20010:
				myApp.displayToast("操作失败，请稍后重试。");
				break;
			case 701:  
				setWallect(money);
				break; 
			case BOND_PAY_SUCCESS:
				//缴纳保证金成功后在taxiOrder中设置bond_id。
				TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
				// bondId must be integer text, because it is parsed with Integer.parseInt; the
				// payment task sets it before it sends this message.
				taxiOrder.setBondId(Integer.parseInt(bondId));
				setResult(RESULT_OK);
				finish();
		}
		return false;
	}
 
 
	//保证金支付（钱包支付、支付宝支付）
	public void bondPay()
	{ 
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showProgressDialog();
			// payType and payPrice are passed in at this moment, so changing the selection while
			// the request is running does not change it.
			new BondPayTask(payType,payPrice) .execute();
		}
	} 
	
	public void updateWallect(){
		if (!myApp.isNetworkAvailable()) { 
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
		else
		{
			// interrupt() only signals the old thread; the old thread may still finish while the
			// new one runs.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			} 
			thread = new Thread(new UpdateWalletTask(BondPayWayActivity.this, payPriceDesEncrypt));
			thread.start();			 
		}
	}
	
	private void refresh()
	{
		if(!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources().getString(R.string.no_network));
		}
		else
		{
			// The dialog is shown after execute; the reply arrives through the handler on the UI
			// thread, which cannot run before this method returns, so the dialog exists when
			// handleMessage closes it.
			new GetPassengerAccountTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}
	
	//调用获取钱包余额
	private class GetPassengerAccountTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			 
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/get_passenger_account.faces";
			url += "?phoneNum="	+ passenger.getPhoneNum();
			url += "&password=" + passenger.getPassword(); 
			// 日志中隐藏密码
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			String responseText = null;
			Message msg = new Message();
			// 703 is kept as the default so that a reply never reaches a branch below still
			// reports a failure.
			msg.what = 703;
			try {
				ResponseHandler<String> res = new BasicResponseHandler();
				responseText = httpclient.execute(request, res);
				Log.d("TAXI_PASSENGER", "response text------------:" + responseText);
				// The body is trimmed before the keyword checks. "forbidden" and "error" map to
				// 4003 and "login_error" maps to 20010; any other text is taken as the balance.
				responseText = responseText.trim();
				if (responseText.equals("forbidden")) {					
					msg.what = 4003;
				} else if (responseText.equals("login_error")) {					
					msg.what = 20010;
				} else if (responseText.equals("error")) {					
					msg.what = 4003;
				} else {
					money =responseText; //返回余额
					System.out.println("余额："+responseText);
					msg.what = 701;
				}
			} catch (ClientProtocolException e) {				
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}  finally {
				// Runs on every path, so the connection manager is always shut down and
				// handleMessage is always reached to close the dialog.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
	//调用保证金支付接口
	private class BondPayTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		String payType;
		String payPrice;
		public BondPayTask(String payType,String payPrice){
			this.payType = payType;
			this.payPrice = payPrice;
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			HttpClient httpclient = new DefaultHttpClient();			
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "/taxi_passenger/bond_pay.faces";
			url += "?phoneNum="	+ passenger.getPhoneNum();
			url += "&password=" + passenger.getPassword(); 
			url += "&payType=" + payType;
			url += "&payPrice=" + payPrice;
			// 日志中隐藏密码
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpPost request = Utils.formPost(url);
			String responseText = null;
			Message msg = new Message();
			msg.what = 703;
			try {
				ResponseHandler<String> res = new BasicResponseHandler();
				responseText = httpclient.execute(request, res);
				Log.d("TAXI_PASSENGER", "response text------------:" + responseText);
				// Same mapping as the balance request, except that any other body is taken as the
				// new bond id.
				responseText = responseText.trim();
				if (responseText.equals("forbidden")) {					
					msg.what = 4003;
				} else if (responseText.equals("login_error")) {					
					msg.what = 20010;
				} else if (responseText.equals("error")) {					
					msg.what = 4003;
				} else {
					bondId = responseText;
					msg.what = BOND_PAY_SUCCESS;
				}
			} catch (ClientProtocolException e) {				
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}  finally {
				httpclient.getConnectionManager().shutdown();
				// Sent whether the request succeeded or threw, so the progress dialog opened by
				// bondPay is always closed.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	
}
