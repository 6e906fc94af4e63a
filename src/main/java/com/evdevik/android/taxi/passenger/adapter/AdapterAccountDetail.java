/*
 * Binds a list of AccountDetail records into ListView rows inflated from view_account_item.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag. It writes each
 * record's remark, creation time, operation and balance with a "元" suffix, and an amount whose
 * text and color depend on which of outlay or income is set. getCount reads the same list object
 * passed to the constructor, so later changes to that list are what the adapter reports.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.AccountDetail;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.util.List;

/**
 * 账户明细记录Adapter
 *
 * */
public class AdapterAccountDetail extends BaseAdapter implements Constant{

	private LayoutInflater layout; // 用于将xml转换为view
	private List<AccountDetail> list;
	private Context context;
	private ListView listView;
	
	public AdapterAccountDetail(Context context,List<AccountDetail> list,ListView listView) {
		this.layout = LayoutInflater.from(context);
		this.list=list; 
		this.context=context;
		this.listView=listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0; getView reads each record straight from list by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and the findViewById lookups happen only for new rows; a recycled row already
		// carries its holder in its tag.
		if (convertView == null) {

			holder = new ViewHolder();

			// 获得convertView
			convertView = layout.inflate(R.layout.view_account_item, null);
			holder.remarkTV = (TextView) convertView.findViewById(R.id.remarkTV);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.amountTxt = (TextView) convertView.findViewById(R.id.amountTxt);
			holder.operateTv = (TextView) convertView.findViewById(R.id.operateTv);
			holder.callCollectDriverLayout = (LinearLayout) convertView.findViewById(R.id.callCollectDriverLayout);
			holder.cancelCollectLayout= (LinearLayout) convertView.findViewById(R.id.cancelCollectLayout);
			holder.reserveDriverLayout= (LinearLayout) convertView.findViewById(R.id.reserveDriverLayout);
			holder.balanceTv = (TextView) convertView.findViewById(R.id.balanceTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position comes from the ListView and lies in 0..getCount()-1.
		AccountDetail accountDetail = list.get(position);
		
		// 设置参数
		holder.remarkTV.setText(accountDetail.getRemark());
		holder.timeTxt.setText(accountDetail.getCreateTime());
		holder.operateTv.setText(accountDetail.getOperate());
		// The balance is concatenated to its string form with the "元" suffix before being shown.
		holder.balanceTv.setText(accountDetail.getOverage()+"元");
		// Outlay takes precedence and shows in orange. Income is used only when outlay is null. If
		// both are null, amountTxt is cleared.
		if(accountDetail.getOutlay()!=null){
			// Concatenating with "" turns the value into text, so a number is shown as a string
			// instead of being passed to setText as an int resource id.
			holder.amountTxt.setText(""+accountDetail.getOutlay());
			holder.amountTxt.setTextColor(context.getResources().getColor(R.color.orange_font_color));
		}else if(accountDetail.getIncome()!=null){
			holder.amountTxt.setText(""+accountDetail.getIncome());
			holder.amountTxt.setTextColor(context.getResources().getColor(R.color.green_font_color));
		}else{
			holder.amountTxt.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * Caches one row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView remarkTV;
		public TextView timeTxt;
		public TextView amountTxt;
		public TextView operateTv;
		public LinearLayout callCollectDriverLayout;
		public LinearLayout cancelCollectLayout;
		public LinearLayout reserveDriverLayout;
		public Button cancelBtn;
		public ImageView callImage;
		public TextView balanceTv;
}

}
