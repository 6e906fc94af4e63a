/*
 * Shows a list of four replies to an incoming request and returns the chosen reply, together with
 * the request id, to the activity that opened this screen. Tapping a row sets RESULT_OK with the
 * extras "request_p2p_id" and "reply_new_request" and closes the screen.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ActivityReplyNewRequestOptions extends Activity implements Constant{

	private ListView listView;
	private int requestP2pId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.reply_new_request_options);
	    
	    listView = (ListView) findViewById(R.id.listview);
	    listView.setAdapter(new ArrayAdapter<String>(ActivityReplyNewRequestOptions.this, R.layout.custom_listview_item_reply_new_request, getData()));
	    
	    // Defaults to 0 when the starting intent has no id. The id is echoed back unchanged with
	    // every reply.
	    requestP2pId = getIntent().getIntExtra("request_p2p_id", 0);
	    
	    setLisenters();
	}

	private void setLisenters() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				Intent i = new Intent();

				i.putExtra("request_p2p_id", requestP2pId);

				// Positions follow the order built in getData: 0 gives "detail", 1 gives B, 2
				// gives C and 3 gives F.
				if (position == 0) {
					i.putExtra("reply_new_request", "detail");// 详情
					
				} else if (position == 1) {
					i.putExtra("reply_new_request", "B");// 接受 B
					
				} else if (position == 2) {
					i.putExtra("reply_new_request", "C");// 拒绝 C
				} else if (position == 3) {
					i.putExtra("reply_new_request", "F");// 忽略 F
				} 

				setResult(RESULT_OK, i);
				finish(); 
				
			}
		});
	}
	
	/**
	 * The order of these rows must match the position checks in the click listener, or a tap
	 * returns the wrong reply code.
	 */
	private List<String> getData() {
	       List<String> data = new ArrayList<String>();
	       data.add("查看详情");
	       data.add("接受");
	       data.add("拒绝");
	       data.add("忽略");
	       return data;
	   }
}
