/*
 * Shows one Material passed in as a serializable extra. GetDataTask downloads its MaterialDetail
 * JSON and posts a message to the Handler, and handleMessage calls processData to fill in the text
 * and image. The exchange button compares the material's amount against the passenger's credits:
 * it either shows the jindou_dialog popup or opens ExchangeCreditActivity. A RESULT_OK from that
 * screen is passed on to this activity's caller and this activity finishes.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterMaterial;
import com.evdevik.android.taxi.passenger.entity.Material;
import com.evdevik.android.taxi.passenger.entity.MaterialDetail;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MaterialDetailActivity extends Activity implements Handler.Callback,Constant
{
	/**
	 * Request code for ExchangeCreditActivity, matched in onActivityResult.
	 */
	private static final int EXCHANGE_CREDIT_REQUEST = 161; 
	private AdapterMaterial adapterMaterial;
	Material material;
	/**
	 * Stays null until GetDataTask parses a response; the exchange click checks it so the exchange
	 * screen cannot open before data arrives.
	 */
	MaterialDetail materialDetail=null;
	public Handler getHandler() {
		return handler;
	}

	private ProgressDialog dialog = null;
	private LinearLayout backLayout, duihuanLayout;
	private TextView tvLoading;
	private List<Material> list;
	private PageList pageList;
	TextView detailTxt;
	TextView tvTitle;
	Button leftBtn;
	public ImageView imageView;
	Handler handler;
	Thread thread;
	MyApp myApp;
	private ListView listView;
	private Button moreBtn;
	private View moreView;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private ProgressBar morePb;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_detail);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		material=(Material)this.getIntent().getSerializableExtra("material");
		findViews();
		setListeners();
		refresh();
	}

	private void refresh()
	{
		if (!myApp.isNetworkAvailable())
		{
			myApp.displayToast(getResources()
					.getString(R.string.no_network));
		}
		else
		{
			// The task starts before the dialog is shown, but its result comes as a handler
			// message processed later on the main thread, so closeWaitDialog runs after
			// showWaitDialog.
			GetDataTask task=new GetDataTask();
			task.execute();
			showWaitDialog("正在获取数据…");
		}
	}
	
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.duihuan));
		detailTxt=(TextView) findViewById(R.id.detailTxt);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		duihuanLayout=(LinearLayout) findViewById(R.id.duihuanLayout);
		imageView=(ImageView)findViewById(R.id.imageView);	

	}

	private void processData()
	{
		// Needs materialDetail to be non-null; GetDataTask sends 701 only after assigning it.
		detailTxt.setText(materialDetail.getMaterialDetails());
	
		
		loadImage(imageView, materialDetail.getMaterialPhoto(), R.drawable.btn_orange_2_disabled);
	}
	
	/**
	 * A cached drawable is shown at once; otherwise the placeholder id is shown until the callback
	 * sets the loaded image, or the placeholder again if loading yields null.
	 */
	private void loadImage(final ImageView imageView, String url, final int id){
		try
		{
			// Records on the view which url it was asked to show.
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if(imageDrawable!=null) {
						imageView.setImageDrawable(imageDrawable);
					} else {
						imageView.setImageResource(id);
					}
				}
			});
			if(cacheImage!=null) { 
				imageView.setImageDrawable(cacheImage);
			} else {
				imageView.setImageResource(id);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private void setListeners()
	{
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		duihuanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The material's amount is compared with the passenger's credits. For example,
				// amount 500 with credits 300 shows the popup, while amount 300 with credits 500,
				// or equal values, opens the exchange screen once materialDetail is loaded.
				int oldCredit=Integer.parseInt(material.getKingtouAmount());
				int newCredit=Integer.parseInt(myApp.getCurPassenger().getCredits());		
				if(oldCredit>newCredit) showDialog();
				else if(materialDetail!=null)
				{
		        	Intent intent = new Intent(MaterialDetailActivity.this,ExchangeCreditActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("materialDetail", materialDetail);
					intent.putExtras(b);
							
					startActivityForResult(intent,EXCHANGE_CREDIT_REQUEST);
				}
			
			}
		});
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		// GetDataTask sends only 701 after parsing or 703 on any failure; the other cases are not
		// produced by this activity's task.
		switch (msg.what) 
		{		
			case 201:
				myApp.displayToast("取消成功！");
				processData();
				closeWaitDialog();
				break;
			case 202:
				closeWaitDialog();
				myApp.displayToast("提交失败，请稍后再试。");
				break;
			case 203:
				myApp.displayToast("取消失败，请稍候再试！");
				closeWaitDialog();
				break;
			case 701:
				processData();
				closeWaitDialog();
				break;
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				closeWaitDialog();
				break;
			case 708:
				processData();
				closeWaitDialog();				
				break;
				
			case 4001:
				closeWaitDialog();	
				list=null;
				refresh();
				break;				
			case 4003:
				closeWaitDialog();	
				myApp.displayToast("提交失败，请稍后再试。");
				break;				
			default:
				break;
		}
		return false;
	}

	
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

	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==EXCHANGE_CREDIT_REQUEST && resultCode==RESULT_OK)
		{
			// Passes RESULT_OK to the caller. For MBshopWithdrawList, started with request code
			// 1376, this refreshes the credits it shows.
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();			
		}
	}

	@Override
	public void onResume() {
		// Resets the list on every resume; GetDataTask recreates it when null.
		list=null;
		super.onResume();
	}
	
	/**
	 * Builds an AlertDialog from the jindou_dialog layout with zero padding; tapping confirmLayout
	 * only dismisses it.
	 */
	public void showDialog()
	{
		

		LayoutInflater layoutInflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View menuView = layoutInflater.inflate(R.layout.jindou_dialog, null);
		LinearLayout confirmLayout = (LinearLayout) menuView.findViewById(R.id.confirmLayout);
		final AlertDialog customDialog = builder.create();
		customDialog.setView(menuView, 0, 0, 0, 0);
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
   		
   		@Override
   		protected ArrayList<HashMap<String, String>> doInBackground(Void... params)
   		{
   	    	if (list==null) list=new ArrayList<Material>();
   	    	    	    	    	
   			HttpClient httpclient = new DefaultHttpClient();
   			myApp.getCurPassenger();
    		String url = getResources().getString(R.string.api_http_url);
    		// The detail is requested with a GET that carries only the module, action and
    		// materialID parameters.
    		url +=	 "/?__from=android&module=KongtouStore&action=MaterialDetail&materialID="+material.getMaterialID();

			Log.d("TAXI_PASSENGER", "url:" + url);
    		HttpGet request = new HttpGet(url);
            	Message msg = new Message();
				// Defaults to 703, so an exception or a null response reports failure.
				msg.what = 703;
	   			try {
	   				String response = httpclient.execute(request, new BasicResponseHandler());
	   				Log.d("TAXI_PASSENGER", "response text:" + response);
	   				if(response!=null) {
	   					response = response.trim();
		   					// The body must be a single JSON object; a parse error leaves 703 in
		   					// place and materialDetail unchanged.
		   					JSONObject jsonObj = new JSONObject(response);
		   					materialDetail=new MaterialDetail(jsonObj);
							msg.what = 701;
	   				}
	    		} catch (ClientProtocolException e) {
	    				e.printStackTrace();
	    				return null;

	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				return null;
	    			}
	    			catch (Exception e) {
	    				e.printStackTrace();
	    				return null;
	    			}
	    			finally 
	    			{
		   				// Runs on every path, including after the catch returns, so one message
		   				// always reaches handleMessage to close the dialog.
		   				httpclient.getConnectionManager().shutdown();
		   				handler.sendMessage(msg);
		   			}
	    		return null;
	   		}

	   		@Override
	   		protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
	   		{
	   			super.onPostExecute(result);
	   		}
	   	}
	}
