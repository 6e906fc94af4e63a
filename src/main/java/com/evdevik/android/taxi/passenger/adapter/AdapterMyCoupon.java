/*
 * Binds coupon operation records to list rows that show the amount, the operation, a remark and a
 * time. It reuses recycled rows through a holder kept in the view tag.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.CouponOperateDetail;

import java.util.List;

/**
 * 我的优惠券明细Adapter（MyCoupon）：面额、操作（获得、使用、转赠等）、备注、时间。
 */
public class AdapterMyCoupon extends BaseAdapter {
	private LayoutInflater layout;
	private List<CouponOperateDetail> list;

	public AdapterMyCoupon(Context context, List<CouponOperateDetail> list, ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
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
			convertView = layout.inflate(R.layout.view_my_coupon_item, null);
			holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
			holder.operateTv = (TextView) convertView.findViewById(R.id.operateTv);
			holder.remarkTv = (TextView) convertView.findViewById(R.id.remarkTV);
			holder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponOperateDetail detail = list.get(position);
		// A null price shows an empty string; any other amount gets the yuan suffix, e.g. 10
		// becomes "10元".
		holder.priceTv.setText(detail.getCouponPrice() == null ? "" : detail.getCouponPrice() + "元");
		// Operation, remark and time are set on every bind, so a recycled row does not keep the
		// previous record's values.
		holder.operateTv.setText(detail.getOperate());
		holder.remarkTv.setText(detail.getRemark());
		holder.createTimeTv.setText(detail.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView priceTv, operateTv, remarkTv, createTimeTv;
	}
}
