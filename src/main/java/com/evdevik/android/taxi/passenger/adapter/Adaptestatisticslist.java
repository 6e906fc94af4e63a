/*
 * Binds Statistics rows to a ListView. Each row shows a period, a distance in km, an amount in
 * yuan, and a progress bar scaled from that amount. The period value decides whether the row is
 * read as a year or a month, and that choice sets both the suffix and the bar's divisor.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Statistics;
import com.evdevik.android.taxi.passenger.util.CommMethod;

import java.util.List;

public class Adaptestatisticslist extends BaseAdapter {

	private Context context; // 运行上下文
	private List<Statistics> listItems; // 信息集合
	private LayoutInflater inflater; // 用于将xml转换为view
	private ListView listView;

	/**
	 * 绘制列表的视图
	 */
	public final class ListItemView {
		public TextView year;
		public TextView km;
		public TextView money;
		public ProgressBar progressBar;
		public ImageView imageView;
		public View listLayout;
	}

	public Adaptestatisticslist(final Context context, List<Statistics> list,
			final ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = list;
		this.listView = listView;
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

	/**
	 * Row views are inflated once, cached in a ListItemView tag, and reused for recycled rows.
	 */
	public View getView(int position, View converView, ViewGroup parent) {
		ListItemView listItemView = null;
		// 自定义控件布局
		if (converView == null) {
			// 获取listItem布局的view对象
			listItemView = new ListItemView();
			converView = inflater.inflate(R.layout.statistic, null);
			// 获取布局中控件的对象
			listItemView.year = (TextView) converView
					.findViewById(R.id.textView1);
			listItemView.km = (TextView) converView
					.findViewById(R.id.textView2);
			listItemView.money = (TextView) converView
					.findViewById(R.id.textView3);
			listItemView.progressBar = (ProgressBar) converView
					.findViewById(R.id.progressBar1);
			listItemView.imageView = (ImageView) converView
					.findViewById(R.id.imageView1);
			listItemView.listLayout = converView
					.findViewById(R.id.layoutlist);
			converView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) converView.getTag();
		}
		Statistics statistics = listItems.get(position);
		// getYear must parse as an integer, or NumberFormatException is thrown. Values above 12
		// are treated as years and values of 12 or less as months, so 5 shows as 5月.
		int tempInt =Integer.parseInt( statistics.getYear());	
		listItemView.year.setText(statistics.getYear()+
				(tempInt > 12 ? "年" : "月"));
		listItemView.km.setText(statistics.getKm() + "km");
		// getMoney must parse as a double. Zero or negative amounts are shown as ￥0元 instead of
		// being passed to convertMoney1StringCN.
		double moneyDouble = Double.parseDouble(statistics.getMoney());
		listItemView.money
				.setText("￥"+(moneyDouble > 0 ? CommMethod
						.convertMoney1StringCN(moneyDouble) : "0") + "元");
		// The cast applies to moneyDouble alone, so the fraction is dropped before multiplying and
		// the division is integer. For example, 123.7 as a month gives 123*100/250 = 49, and as a
		// year 12300/1000 = 12.
		int result = (int) moneyDouble * 100 / (tempInt > 12 ? 1000 : 250);
		listItemView.progressBar.setProgress(result);
		return converView;
	}
}
