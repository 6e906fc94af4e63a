/*
 * Binds ComplaintEntibity entries to comolaintadapter rows, each holding three text lines: the
 * datetime, passenger and system values. A line whose value is null or empty is hidden, so each
 * row shows only the values that are present.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.ComplaintEntibity;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private List<ComplaintEntibity> listItems;
	private LayoutInflater inflater; // 用于将xml转换为view

	/**
	 * 绘制列表的视图
	 */
	public final class ListItemView {
		public TextView datetime;
		public TextView passenger;
		public TextView system;

	}

	/**
	 * The list is held by reference and must be non-null, since getCount reads its size.
	 */
	public ComplaintAdapter(final Context context, List<ComplaintEntibity> listmonth) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = listmonth;

	}

	public int getCount() {
		return this.listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		// A null converView gets a fresh row whose three TextViews are cached in a ListItemView
		// tag. A recycled row reuses that tag instead.
		ListItemView listItemView = null;
		// 自定义控件布局
		if (converView == null) {
			// 获取listItem布局的view对象
			listItemView = new ListItemView();
			converView = inflater.inflate(R.layout.comolaintadapter, null);
			// 获取布局中控件的对象
			listItemView.datetime = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.passenger = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.system = (TextView) converView
					.findViewById(R.id.textView3);
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		// The position indexes the list directly, so it must be below getCount().
		ComplaintEntibity temp = listItems.get(position);
		listItemView.datetime.setText(temp.getDatetime());
		listItemView.passenger.setText(temp.getPassenger());
		listItemView.system.setText(temp.getSystem());
		// Each text is shown only when it is non-null and non-empty. The VISIBLE branch is needed
		// because a recycled row may still be GONE from an earlier entry that lacked that field.
		if(temp.getDatetime()!=null&&!temp.getDatetime().equals("")){
			listItemView.datetime.setVisibility(View.VISIBLE);
		}else{
			listItemView.datetime.setVisibility(View.GONE);
		}
		if(temp.getPassenger()!=null&&!temp.getPassenger().equals("")){
			listItemView.passenger.setVisibility(View.VISIBLE);
		}else{
			listItemView.passenger.setVisibility(View.GONE);
		}
		if(temp.getSystem()!=null&&!temp.getSystem().equals("")){
			listItemView.system.setVisibility(View.VISIBLE);
		}else{
			listItemView.system.setVisibility(View.GONE);
		}
		return converView;
	}
}
