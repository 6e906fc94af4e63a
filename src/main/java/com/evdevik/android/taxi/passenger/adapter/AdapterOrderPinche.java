/*
 * Binds carpool orders to rows that show the driver name, car type, start time, route, joined and
 * total seats, and the price per person. The hosting context must be OrderPincheListActivity,
 * because a tap on a row's call area passes the driver's phone number to its callDriver. Rows are
 * recycled through a holder, so every text and the call area's visibility are reset on each bind.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.OrderPincheListActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.OrderPinche;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.util.List;

/**
 * 拼车单列表Adapter：司机、车型、出发时间、起止地点、已拼人数/座位数、每人价格，
 * 电话按钮经OrderPincheListActivity.callDriver呼叫司机。
 */
public class AdapterOrderPinche extends BaseAdapter implements Constant {
	private LayoutInflater layout;
	private List<OrderPinche> list;
	private OrderPincheListActivity activity;

	public AdapterOrderPinche(Context context, List<OrderPinche> list, ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		// 电话按钮回调列表页的callDriver
		this.activity = (OrderPincheListActivity) context;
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
			convertView = layout.inflate(R.layout.item_order_pinche, null);
			holder.driverNameTxt = (TextView) convertView.findViewById(R.id.driverNameTxt);
			holder.carTypeTxt = (TextView) convertView.findViewById(R.id.carTypeTxt);
			holder.startTimeTxt = (TextView) convertView.findViewById(R.id.startTimeTxt);
			holder.startTxt = (TextView) convertView.findViewById(R.id.startTxt);
			holder.endTxt = (TextView) convertView.findViewById(R.id.endTxt);
			holder.peopleCountTv = (TextView) convertView.findViewById(R.id.peopleCountTv);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.priceTxt);
			holder.callLayout = (LinearLayout) convertView.findViewById(R.id.callLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderPinche order = list.get(position);
		// The driver may be null; the name then shows empty and the call area is hidden.
		final Driver driver = order.getDriver();
		holder.driverNameTxt.setText(driver == null ? "" : driver.getDriverName());
		holder.carTypeTxt.setText(order.getCarTypeName());
		holder.startTimeTxt.setText(order.getStartTime());
		holder.startTxt.setText(order.getStartAddr());
		holder.endTxt.setText(order.getEndAddr());
		// Shows joined seats over capacity, e.g. joinCount 2 and peopleCount 4 give "2/4".
		holder.peopleCountTv.setText(order.getJoinCount() + "/" + order.getPeopleCount());
		// Adds the per-person suffix to the price, e.g. 30 becomes "30元/人".
		holder.priceTxt.setText(order.getPrice() + "元/人");
		// The call area shows only for a driver whose phone is non-empty by CommMethod.isEmpty.
		// The GONE branch matters because a recycled row may still have the call area shown for a
		// previous driver.
		if (driver != null && !CommMethod.isEmpty(driver.getTel())) {
			holder.callLayout.setVisibility(View.VISIBLE);
			holder.callLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this row's final driver and reads the phone number at
					// tap time.
					activity.callDriver(driver.getTel());
				}
			});
		} else {
			holder.callLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView driverNameTxt, carTypeTxt, startTimeTxt, startTxt, endTxt, peopleCountTv, priceTxt;
		LinearLayout callLayout;
	}
}
