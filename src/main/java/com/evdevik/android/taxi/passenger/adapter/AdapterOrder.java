/*
 * Shows locally saved taxi-call records as rows with time, start, destination and plate. Each
 * record is a map from the TABLE_HISTORY_ORDER_COL column names to string values. The creation
 * time is stored as millisecond text and is formatted for display. Each row's delete button passes
 * that record's id to the hosting activity's confirmDeleteDialog.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityMyHistoryOrder;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 本地招车记录Adapter（ActivityMyHistoryOrder）：时间、出发地、目的地、车牌，删除按钮经
 * ActivityMyHistoryOrder.confirmDeleteDialog删除该记录。行数据是MyApp.getLocalHistoryOrder()的HashMap。
 */
public class AdapterOrder extends BaseAdapter implements Constant {
	private LayoutInflater layout;
	private ArrayList<HashMap<String, String>> list;
	private ActivityMyHistoryOrder activity;

	public AdapterOrder(Activity activity, ArrayList<HashMap<String, String>> list, ListView listView) {
		this.layout = LayoutInflater.from(activity);
		this.list = list;
		// The cast ties this adapter to ActivityMyHistoryOrder; created from any other activity it
		// throws ClassCastException here.
		this.activity = (ActivityMyHistoryOrder) activity;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.order_view, null);
			holder.createTimeTv = (TextView) convertView.findViewById(R.id.create_time);
			holder.fromTv = (TextView) convertView.findViewById(R.id.from_address);
			holder.toTv = (TextView) convertView.findViewById(R.id.to_address);
			holder.carCodeTv = (TextView) convertView.findViewById(R.id.car_code);
			holder.delBtn = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		String createTime = map.get(TABLE_HISTORY_ORDER_COL.CREATE_TIME);
		// The stored time must be epoch milliseconds as text, e.g. "1500000000000", which is shown
		// as local "yyyy-MM-dd HH:mm". A missing or non-numeric value throws NumberFormatException
		// and its raw text is shown instead.
		try {
			createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(createTime)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.createTimeTv.setText(createTime);
		holder.fromTv.setText(map.get(TABLE_HISTORY_ORDER_COL.FROM_ADDRESS));
		holder.toTv.setText(map.get(TABLE_HISTORY_ORDER_COL.TO_ADDRESS));
		holder.carCodeTv.setText(map.get(TABLE_HISTORY_ORDER_COL.CAR_CODE));
		// The id is parsed on every bind; the ID column must hold an integer, or
		// NumberFormatException leaves getView.
		final int orderId = Integer.parseInt(map.get(TABLE_HISTORY_ORDER_COL.ID));
		// A new listener is set on every bind, so a recycled button deletes the record it now
		// shows rather than the one it first held. orderId is final so the anonymous class can
		// capture it.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.confirmDeleteDialog(orderId);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView createTimeTv, fromTv, toTv, carCodeTv;
		Button delBtn;
	}
}
