/*
 * Shows records in ListView rows from the ownerinformation layout. getView binds the name with a
 * "师傅" suffix, the plate number, two dates, the address, the endpoint and the order label. It then
 * styles the row by that label: "取消预约" and "已过期" hide both kilometre views and color the cancel
 * layout green or gray. Any other label shows the kilometre views and restores the layout's
 * original background. The image and order views get click listeners that show toasts.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Carrecord;

import java.util.List;

public class AdapterCarrecord extends BaseAdapter {

	private LayoutInflater inflater; // 用于将xml转换为view
	private List<Carrecord> listItems;
	private Context context;
	private ListView listView;

	public AdapterCarrecord(Context context,List<Carrecord> listItems,ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.listView = listView;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null, and getItemId returns 0; getView indexes listItems directly.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		ListItemView listItemView;
		// 自定义视图
		if (converView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图ownerinformation.xml
			converView = inflater.inflate(R.layout.ownerinformation, null);
			// 获取控件对象
			listItemView.name = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.platenumber = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.date1 = (TextView) converView
					.findViewById(R.id.textView3);
			listItemView.address = (TextView) converView
					.findViewById(R.id.textView4);
			listItemView.endpoint = (TextView) converView
					.findViewById(R.id.textView5);
			listItemView.date2 = (TextView) converView
					.findViewById(R.id.textView6);
			listItemView.order = (TextView) converView
					.findViewById(R.id.textView7);
			listItemView.imageView2 = (ImageView) converView
					.findViewById(R.id.imageView5);
			listItemView.canceLayout = (LinearLayout) converView
					.findViewById(R.id.cancelLayout);
			// The XML background is saved once per inflated row as a ConstantState, so later binds
			// can rebuild it after another branch has replaced it with a plain color.
			Drawable background = listItemView.canceLayout.getBackground();
			listItemView.cancelBackground = background == null ? null : background.getConstantState();
			listItemView.kilometre1 = (TextView) converView
					.findViewById(R.id.kilometre1);
			listItemView.kilometre2 = (TextView) converView
					.findViewById(R.id.kilometre2);
			listItemView.layoutown = (LinearLayout) converView
					.findViewById(R.id.layoutown);
			// 设置标签
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		// 设置文字和图片
		listItemView.name.setText(listItems.get(position).getName() + "师傅");
		listItemView.platenumber.setText(listItems.get(position)
				.getPlatenumber());
		listItemView.date1.setText(listItems.get(position).getDate1());
		listItemView.address.setText(listItems.get(position).getAddress());
		listItemView.endpoint.setText(listItems.get(position).getEndpoint());
		listItemView.date2.setText(listItems.get(position).getDate2());
		listItemView.order.setText(listItems.get(position).getOrder());
		// 设置点击预约按钮效果
		if (listItems.get(position).getOrder().equals("取消预约")) {
			listItemView.kilometre1.setVisibility(View.GONE);
			listItemView.kilometre2.setVisibility(View.GONE);
			System.out.println("---------------------ssss-----------");
			listItemView.canceLayout.setBackgroundColor(context.getResources().getColor(R.color.green_font_color));
		} else if (listItems.get(position).getOrder().equals("已过期")) {
			listItemView.canceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
			listItemView.kilometre1.setVisibility(View.GONE);
			listItemView.kilometre2.setVisibility(View.GONE);
		} else {
			listItemView.kilometre1.setVisibility(View.VISIBLE);
			listItemView.kilometre2.setVisibility(View.VISIBLE);
			// newDrawable gives this bind its own drawable built from the saved state instead of
			// sharing one Drawable object; a null state clears the background.
			listItemView.canceLayout.setBackgroundDrawable(listItemView.cancelBackground == null ? null : listItemView.cancelBackground.newDrawable());
		}
		// 设置按钮图标点击事件
		listItemView.imageView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Toast.makeText(context, "测试点击按钮 ", 2000).show();

			}
		});

		// 设置预约按钮点击事件
		listItemView.order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "预约测试", 2000).show();
			}
		});

		return converView;
	}

	/**
	 * Holds one row's child views plus its saved cancel-layout background, and is stored in the
	 * row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView platenumber;
		public TextView date1;
		public TextView address;
		public TextView endpoint;
		public TextView date2;
		public TextView order;
		public ImageView imageView2;
		public LinearLayout canceLayout;
		public TextView kilometre1;
		public TextView kilometre2;
		public LinearLayout layoutown;
		public Drawable.ConstantState cancelBackground;
	}
}
