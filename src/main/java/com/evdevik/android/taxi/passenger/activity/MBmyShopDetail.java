/*
 * Shows and edits the current shop's address, its four category discount rates and its listing
 * status, all held in the app-wide Shop that MyApp returns. findViews fills the labels and then
 * calls setData, which draws each rate as a percentage and sets the button from status 1, 2 or 3.
 * Edits open only while the status is 1. Each edit dialog starts an AsyncTask that posts to the
 * same update endpoint, writes the accepted value back into the shared Shop when the reply is
 * "OK", and sends a code to the Handler. handleMessage then runs on the main thread, closes any
 * wait dialog, and either redraws the screen or shows a toast.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the background tasks can report by message code: 1 and 2 are the
 * constants below, 701 means the address was saved, 703 means the server refused or sent no body,
 * and 202 means a non-200 HTTP status.
 */
public class MBmyShopDetail extends BaseActivity implements Constant , Handler.Callback{ 

	/** 返回 */
	private LinearLayout backLayout;
	private TextView tvTitle;
	/**
	 * Shared application object that holds the current passenger and shop; every read of shop
	 * state goes through it, so values a task writes are seen by later redraws.
	 */
	MyApp myApp;
	
	/**
	 * Holds the open wait dialog so closeWaitDialog can dismiss it and reset it; null when no
	 * dialog is showing.
	 */
	ProgressDialog dialog = null;
	
	/**
	 * Clickable rows, one per category index 1 to 4; each click passes the number in its name to
	 * dialogShopCatetory.
	 */
	private LinearLayout cate1Layout;
	private LinearLayout cate2Layout;
	private LinearLayout cate3Layout;
	private LinearLayout cate4Layout;
	
	/**
	 * Shows the saved address; the listing check reads this label's text to decide whether an
	 * address has been set.
	 */
	private TextView shopAddrTv;
	
	private TextView addressTv;//地址
	private TextView picTv;//图片说明
	private TextView cate1Tv;//分类1
	private TextView cate2Tv;//分类2
	private TextView cate3Tv;//分类3
	private TextView cate4Tv;//分类4
	
	private TextView select1;//分类1是否选
	private TextView select2;//分类2是否选
	private TextView select3;//分类3是否选
	private TextView select4;//分类4是否选
	
	/**
	 * Value labels hold text such as "30%" or "0%"; the listing check compares these strings with
	 * "0%", so setData must keep that exact format.
	 */
	private TextView cate1ValueTv;//分类1值
	private TextView cate2ValueTv;//分类2值
	private TextView cate3ValueTv;//分类3值
	private TextView cate4ValueTv;//分类4值
	
	/**
	 * Its text, background and enabled state all come from the shop status in setData.
	 */
	private Button onStoreBtn;//上下架
	
	/**
	 * Built in onCreate with this activity as the callback on the main thread, so messages sent
	 * from doInBackground are handled on the UI thread.
	 */
	private Handler handler;
	/**
	 * Success codes for the two update tasks; they must not clash with 202, 701 or 703 in
	 * handleMessage.
	 */
	private final int CATEGORY_UPDATE_OK = 1 ;
	private final int STATUS_UPDATE_OK = 2 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_my_shop_detail);
		myApp = (MyApp) getApplication();
		// The handler must exist before any task runs; tasks start only from click listeners,
		// which are attached after this line.
		handler = new Handler(this);
		findViews();
		setListeners();
		
	}
	
	/**
	 * Binds the views, fills in the shop address and category names, and ends with setData so the
	 * rates and listing state are drawn on first show.
	 */
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("我的详情");//标题
		backLayout = (LinearLayout) findViewById(R.id.backLayout);//返回
		cate1Layout = (LinearLayout) findViewById(R.id.cate1Layout);
		cate2Layout = (LinearLayout) findViewById(R.id.cate2Layout);
		cate3Layout = (LinearLayout) findViewById(R.id.cate3Layout);
		cate4Layout = (LinearLayout) findViewById(R.id.cate4Layout);
		addressTv  = (TextView) findViewById(R.id.addressTv);//地址
		picTv  = (TextView) findViewById(R.id.picTv);//图片说明
		cate1Tv = (TextView) findViewById(R.id.cate1Tv);//分类1名称
		cate2Tv = (TextView) findViewById(R.id.cate2Tv);//分类2名称
		cate3Tv = (TextView) findViewById(R.id.cate3Tv);//分类3名称
		cate4Tv = (TextView) findViewById(R.id.cate4Tv);//分类4名称
		select1= (TextView) findViewById(R.id.select1);
		select2= (TextView) findViewById(R.id.select2);
		select3= (TextView) findViewById(R.id.select3);
		select4= (TextView) findViewById(R.id.select4);
		cate1ValueTv = (TextView) findViewById(R.id.cate1ValueTv);
		cate2ValueTv = (TextView) findViewById(R.id.cate2ValueTv);
		cate3ValueTv = (TextView) findViewById(R.id.cate3ValueTv);
		cate4ValueTv = (TextView) findViewById(R.id.cate4ValueTv);
		
		shopAddrTv = (TextView) findViewById(R.id.shopAddrTv);
		// The address label keeps its layout text when the shop has no address.
		Shop curShop = myApp.getCurShop();
		if(curShop.getAddress()!=null){
			shopAddrTv.setText(curShop.getAddress());
		}
		
		// Names are matched by category id 1 to 4; an empty or null list, or an id outside that
		// range, leaves the labels with their layout text.
		List<ProductCategory> list = myApp.getMBCategorylist();
		if(list!=null&&list.size()>0){
			for(ProductCategory pc:list){
				if(pc.getId()==1){
					cate1Tv.setText(pc.getName());
				}else if(pc.getId()==2){
					cate2Tv.setText(pc.getName());
				}if(pc.getId()==3){
					cate3Tv.setText(pc.getName());
				}if(pc.getId()==4){
					cate4Tv.setText(pc.getName());
				}
			}
		}
		
		// Must be bound before setData runs, since setData sets the button's text and state.
		onStoreBtn = (Button) findViewById(R.id.onStoreBtn);
		
		setData();
	}
	
	/**
	 * Each category value is a fraction: above zero it shows the selected mark and is rounded to a
	 * percent, so 0.35 becomes 35 and is shown as "35%". A null, zero or negative value hides the
	 * mark and shows "0%". INVISIBLE keeps the mark's space in the row.
	 */
	private void setData(){
		Shop curShop = myApp.getCurShop();
		
		if(curShop.getCategory1()!=null&&curShop.getCategory1()>0){
			select1.setVisibility(View.VISIBLE);//已选图标
			cate1ValueTv.setText(Math.round(curShop.getCategory1()*100)+"%");//分类1值
		}else{
			select1.setVisibility(View.INVISIBLE);//已选图标
			cate1ValueTv.setText("0%");//分类1值
		}
		
		if(curShop.getCategory2()!=null&&curShop.getCategory2()>0){
			select2.setVisibility(View.VISIBLE);//已选图标
			cate2ValueTv.setText(Math.round(curShop.getCategory2()*100)+"%");//分类2值
		}else{
			select2.setVisibility(View.INVISIBLE);//已选图标
			cate2ValueTv.setText("0%");//分类2值
		}
		
		if(curShop.getCategory3()!=null&&curShop.getCategory3()>0){
			select3.setVisibility(View.VISIBLE);//已选图标
			cate3ValueTv.setText(Math.round(curShop.getCategory3()*100)+"%");//分类3值
		}else{
			select3.setVisibility(View.INVISIBLE);//已选图标
			cate3ValueTv.setText("0%");//分类3值
		}
		
		if(curShop.getCategory4()!=null&&curShop.getCategory4()>0){
			select4.setVisibility(View.VISIBLE);//已选图标
			cate4ValueTv.setText(Math.round(curShop.getCategory4()*100)+"%");//分类4值
		}else{
			select4.setVisibility(View.INVISIBLE);//已选图标
			cate4ValueTv.setText("0%");//分类4值
		}

		
		// Status 1 means not yet applied, 2 means waiting for review and 3 means listed. Only
		// status 2 greys out and disables the button. With a null status the button keeps whatever
		// state it already had.
		if(curShop.getStatus()!=null){
			if(curShop.getStatus()==1){//未申请上架
				onStoreBtn.setText("点击上架");
				onStoreBtn.setEnabled(true);
			}else if(curShop.getStatus()==2){//申请上架待审核
				onStoreBtn.setText("已申请上架，等待审核。");
				onStoreBtn.setBackgroundResource(R.color.gray);
				onStoreBtn.setEnabled(false);
				addressTv.setTextColor(getResources().getColor(R.color.gray));
				picTv.setTextColor(getResources().getColor(R.color.gray));
			}else if(curShop.getStatus()==3){//已上架
				onStoreBtn.setText("我要下架");
				addressTv.setTextColor(getResources().getColor(R.color.gray));
				picTv.setTextColor(getResources().getColor(R.color.gray));
			}
		}	
	}
	
	private void setListeners(){
		
		// Returns RESULT_OK to the caller whenever the back row is pressed.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		addressTv.setOnClickListener(new View.OnClickListener() {//商家地址
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				// The address, category and picture edits all open only while the status is 1, so
				// nothing can be changed once the shop has applied or is listed.
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改地址
					dialogShopAddress();
				}
			}
		});
		
		cate1Layout.setOnClickListener(new View.OnClickListener() {//分类1点
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改分类
					String cate1Name = cate1Tv.getText().toString();
					dialogShopCatetory(cate1Name,1);
				}
			}
		});
		
		cate2Layout.setOnClickListener(new View.OnClickListener() {//分类2点
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改分类
					String cate2Name = cate2Tv.getText().toString();
					dialogShopCatetory(cate2Name,2);
				}
			}
		});
		cate3Layout.setOnClickListener(new View.OnClickListener() {//分类3点
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改分类
					String cate3Name = cate3Tv.getText().toString();
					dialogShopCatetory(cate3Name,3);
				}
			}
		});
		
		cate4Layout.setOnClickListener(new View.OnClickListener() {//分类4点
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改分类
					String cate4Name = cate4Tv.getText().toString();
					dialogShopCatetory(cate4Name,4);
				}
			}
		});
		
		// At status 1 this checks that an address is set and that at least one rate is not "0%"
		// before applying. At status 3 it asks for confirmation before delisting. Any other status
		// does nothing.
		onStoreBtn.setOnClickListener(new View.OnClickListener() {//上下架
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()==null){
					return;
				}
				if(curShop.getStatus()==1){//上架操作
					// Holds the address label text, which is empty until an address has been
					// saved.
					String shopName = shopAddrTv.getText().toString();
					
					if(shopName.length()==0){
						myApp.displayToast("请输入商家地址");
					}else{
						String category1 = cate1ValueTv.getText().toString();
						String category2 = cate2ValueTv.getText().toString();
						String category3 = cate3ValueTv.getText().toString();
						String category4 = cate4ValueTv.getText().toString();
						if(category1.equals("0%")&&category2.equals("0%")&&category3.equals("0%")&&category4.equals("0%")){
							myApp.displayToast("请至少设置一种分类抵扣");
						}else{
							// The task works out the target status from the current one, so it
							// needs no arguments.
							UdpateStatusTask task =new UdpateStatusTask();
							task.execute();
						}
					}
					
				}else if(curShop.getStatus()==3){//下架操作
					comfirmOffStore();
				}
			}
		});
		
		picTv.setOnClickListener(new View.OnClickListener() {//图片说明
			@Override
			public void onClick(View v) {
				Shop curShop = myApp.getCurShop();
				if(curShop.getStatus()!=null&&curShop.getStatus()==1){//未申请上架才能修改图片说明
					Intent i  = new Intent(MBmyShopDetail.this,MBshopPicDesc.class);
					startActivity(i);
				}
			}
		});
	}
	
	/**
	 * The dialog can be cancelled; cancelling dismisses it but leaves the field set until
	 * closeWaitDialog runs.
	 */
	protected void showWaitDialog(final String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override  
			public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
			}
		});
	}
	
	/**
	 * Does nothing when no dialog is open; handleMessage calls it for every message.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Builds a message that carries only a code; the tasks build their own Message objects
	 * instead.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {//处理后台任务结果
		closeWaitDialog();
		switch (msg.what) {
			case CATEGORY_UPDATE_OK:
				setData();
				break;
			case STATUS_UPDATE_OK :
				Shop curShopTemp = myApp.getCurShop();
				// By this point the task has already stored the new status, so 2 means the listing
				// request was sent and 1 means the shop was delisted.
				if(curShopTemp.getStatus() ==2){
					myApp.displayToast("已成功申请上架，等待审核。");
				}else if(curShopTemp.getStatus()==1){
					myApp.displayToast("已成功下架。");
				}
				setData();
				break;
			// The new address is read back from the shared Shop, not from the message.
			case 701:
				Shop curShop = myApp.getCurShop();
				shopAddrTv.setText(curShop.getAddress());
				break;
			// A non-200 status (202) and a refused or empty reply (703) give the same save-failed
			// toast; any other code only closes the wait dialog.
			case 202:
			case 703://保存失败
				myApp.displayToast("保存失败");
				break;
		}
		return false;
	}
	
	/**
	 * Runs only from the status-3 branch; confirming starts the same status task, which sends
	 * status 1 for a listed shop.
	 */
	private void comfirmOffStore(){//下架确认提示
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The content is set after show() because AlertDialog installs its own layout the first
        // time it is shown, which would replace any earlier content.
        window.setContentView(R.layout.dialog_comfirm_msg);
        TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
        messageTv.setText("确定要下架吗？");
        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
        LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
        
        cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
        
        submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				UdpateStatusTask task =new UdpateStatusTask();
				task.execute();
			}
		});
	}
	
	private void dialogShopAddress(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_input);
        // Clearing these flags lets the EditText in the custom dialog take focus and open the soft
        // keyboard; SOFT_INPUT_STATE_VISIBLE then shows the keyboard at once.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
        messageTv.setText("请输入商家地址");
        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
        LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
        final ClearEditText editText = (ClearEditText) window.findViewById(R.id.editText);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });//限制输入长度为50字
        
        cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
        
        submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = editText.getText().toString();
				// Empty input keeps the dialog open and shows a toast; input made only of spaces
				// passes this check.
				if(TextUtils.isEmpty(address)){
					myApp.displayToast("请输入商家地址");
				}else{
					dlg.cancel();
					SaveShopAddressTask saveShopNameTask = new SaveShopAddressTask();
					saveShopNameTask.setInputShopAddr(address);
					saveShopNameTask.execute();
				}
			}
		});
	}
	
	/**
	 * With a number keyboard and a two-character limit the input runs from 0 to 99. The task
	 * divides it by 100, so "15" becomes 0.15, and "0" becomes 0.0, which setData shows as "0%".
	 */
	private void dialogShopCatetory(String categoryName,final int categoryIndex){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_input);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView messageTv = (TextView) window.findViewById(R.id.messageTv);
        messageTv.setText(categoryName+",请输入折扣");
        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancelLayout);
        LinearLayout submitLayout = (LinearLayout) window.findViewById(R.id.submitLayout);
        final ClearEditText editText = (ClearEditText) window.findViewById(R.id.editText);
        
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });//限制输入长度为2位
        editText.setHint("输入折扣");
        
        cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
        
        submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editValue = editText.getText().toString();
				if(TextUtils.isEmpty(editValue)){
					myApp.displayToast("请输入折扣");
				}else{
					dlg.cancel();
					UdpateShopCategoryTask task = new UdpateShopCategoryTask();
					task.setInputValue(editValue);
					task.setCategoryIndex(categoryIndex);
					task.execute();
				}
			}
		});
	}
	
	/**
	 * Flips the listing state: a listed shop (3) sends 1, any other status sends 2. The shared
	 * Shop changes only on an "OK" reply, so a failed request leaves the screen as it was.
	 */
	private class UdpateStatusTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url) + "/app/miaobi/updateShop.faces";

			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			// Every request carries the passenger's phone number and password along with the shop
			// id.
			paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", curShop.getId()+""));
			int shopStatus = 2;
			if(curShop.getStatus()==3){//上架中
				shopStatus = 1;
			}else{
				shopStatus = 2;
			}
			paramArray.add(new BasicNameValuePair("status", shopStatus+""));
			
			// The message starts as 703 so any path that doesn't set another code reports failure.
			// It is sent from finally, so it reaches handleMessage on success, on refusal, and
			// after an IOException or JSONException.
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				// 取得HTTP response
				System.out.println("发送请求" + httpRequest);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);

				// Any status other than 200 reports 202 without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();

						JSONObject jsonObj = new JSONObject(response);
						// getString throws JSONException when "Result" is missing, so the message
						// stays 703.
						result = jsonObj.getString("Result");
						if (result.equals("OK")) {
							msg.what = STATUS_UPDATE_OK;
							
							// Changes the shared Shop in place before the message is handled, so
							// handleMessage and setData see the new status.
							curShop.setStatus(shopStatus);
							myApp.setCurShop(curShop);
						} else {
							msg.what = 703;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				handler.sendMessage(msg);
				// Each task makes its own client, and shutting down its connection manager
				// releases that client's connections.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// The result is null on every path in doInBackground; all UI updates go through the
			// Handler.
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends only the changed rate, under a key made from "category" and the index, such as
	 * category3=0.15.
	 */
	private class UdpateShopCategoryTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private String inputValue ;
		public void setInputValue(String inputValue) {
			this.inputValue = inputValue;
		}
		
		/**
		 * Set by the dialog before execute; the dialogs pass only values 1 to 4.
		 */
		private int categoryIndex;
		public void setCategoryIndex(int categoryIndex) {
			this.categoryIndex = categoryIndex;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url) + "/app/miaobi/updateShop.faces";

			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", curShop.getId()+""));
			// Digits only reach this line, so "05" becomes 0.05 and "99" becomes 0.99.
			double categoryDouble = Double.parseDouble(inputValue)/100;
			System.out.println("categoryDouble===:"+categoryDouble);
			paramArray.add(new BasicNameValuePair("category"+categoryIndex, categoryDouble+""));
			
			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				// 取得HTTP response
				System.out.println("发送请求" + httpRequest);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();

						JSONObject jsonObj = new JSONObject(response);
						result = jsonObj.getString("Result");
						if (result.equals("OK")) {
							//分类
							msg.what = CATEGORY_UPDATE_OK;
							// Only the field that was edited is updated locally, matching the
							// single key that was sent.
							switch (categoryIndex) {
							case 1:
								curShop.setCategory1(categoryDouble);
								break;
							case 2:
								curShop.setCategory2(categoryDouble);
								break;
							case 3:
								curShop.setCategory3(categoryDouble);
								break;
							case 4:
								curShop.setCategory4(categoryDouble);
								break;
							}
							// Written back before CATEGORY_UPDATE_OK is handled, so setData
							// redraws the new percentage.
							myApp.setCurShop(curShop);
						} else {
							msg.what = 703;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
/**
 * Posts the new address under shopAddr. On "OK" it stores the address in the shared Shop and sends
 * 701, so handleMessage refreshes the label.
 */
private class SaveShopAddressTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
	private String inputShopAddr;
	
	/**
	 * Must be called before execute; the address dialog does this with non-empty text of at most
	 * 50 characters.
	 */
	public void setInputShopAddr(String inputShopAddr) {
		this.inputShopAddr = inputShopAddr;
	}



		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			String temp = "";
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			Shop curShop = myApp.getCurShop();
			String httpUrl = getResources().getString(R.string.api_http_url) + "/app/miaobi/updateShop.faces";

			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
			paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
			paramArray.add(new BasicNameValuePair("shopId", curShop.getId()+""));
			paramArray.add(new BasicNameValuePair("shopAddr", inputShopAddr));

			Message msg = new Message();
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
				System.out.println("发送" + httpRequest);
				httpRequest.setEntity(httpentity);
				// 取得HTTP response
				System.out.println("发送请求" + httpRequest);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("返回" + httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					Log.i("response", response);
					if (response != null) {
						response = response.trim();

						JSONObject jsonObj = new JSONObject(response);
						temp = jsonObj.getString("Result");
						if (temp.equals("OK")) {
							// 701 tells handleMessage to copy the stored address into shopAddrTv.
							msg.what = 701;
							//更新Shop对象并更新
							curShop.setAddress(inputShopAddr);
							myApp.setCurShop(curShop);
							
						} else {
							msg.what = 703;
						}
					}
				} else {
					msg.what = 202;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
}
