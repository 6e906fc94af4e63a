/*
 * Binds a list of TaxRecord entries to the rows of a ListView, inflating one tax_record_item
 * layout per row. getView reads the record at the given position and fills seven text fields,
 * prefixing most with a Chinese label such as 申请时间 or 抬头. A ViewHolder stored as each row's tag
 * lets a recycled row skip the findViewById lookups.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.MyTaxRecordListActivity;
import com.evdevik.android.taxi.passenger.entity.TaxRecord;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterTaxRecord extends BaseAdapter implements Constant {

		private LayoutInflater layout;
		private List<TaxRecord> list;
		private Context context;
		private MyTaxRecordListActivity activty;
		private MyApp myApp;
		private ListView listView;
		
		/**
		 * The context must be a MyTaxRecordListActivity whose application object is a MyApp,
		 * because both are cast here and any other type throws ClassCastException during
		 * construction. The list is kept by reference, not copied.
		 */
		public AdapterTaxRecord(final Context context,List<TaxRecord> list,final ListView listView){
			this.layout=LayoutInflater.from(context);
			this.list = list;
			this.context= context;
			this.activty = (MyTaxRecordListActivity) context;
			this.myApp = (MyApp) context.getApplicationContext();
			this.listView = listView;
		}
		
		/**
		 * The list must be non-null, because its size is read on every call.
		 */
		public int getCount(){
			return this.list.size();
		}
		
		public Object getItem(int position){
			return null;
		}
		
		public long getItemId(int position){
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to reuse, so one is inflated, its views are
			// looked up once and they are cached in a ViewHolder tag. Otherwise the cached holder
			// is read back.
			if(null==convertView){
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.tax_record_item, null);
				holder.timeTxt=(TextView) convertView.findViewById(R.id.timeTxt);
				holder.taitouTxt=(TextView) convertView.findViewById(R.id.taitouTxt);
				holder.priceTxt=(TextView) convertView.findViewById(R.id.priceTxt);
				holder.contactorTxt=(TextView) convertView.findViewById(R.id.contactorTxt);
				holder.contactMobileTxt=(TextView) convertView.findViewById(R.id.contactMobileTxt);
				holder.addressTxt = (TextView)convertView.findViewById(R.id.addressTxt);
				holder.statusTxt = (TextView)convertView.findViewById(R.id.statusTxt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The position indexes the list directly, so it must be below getCount(). Items are
			// read here rather than through getItem.
			final TaxRecord order = list.get(position);

			//设置抬头
			holder.timeTxt.setText("申请时间:"+order.getCreateTimeStr());
			holder.taitouTxt.setText("抬头:"+order.getTaxTitle());
			// Total, count and unit price are joined into one line. For example, a total of 30,
			// num 3 and price 10 gives 总金额:30  数量:3 单张金额:10.
			holder.priceTxt.setText("总金额:"+order.getTotalPrice()+"  数量:"+order.getNum()+" 单张金额:"+order.getPrice());
			holder.contactorTxt.setText("收件人:"+order.getContactor());
			holder.contactMobileTxt.setText("联系电话:"+order.getContactMobile());
			holder.addressTxt.setText("邮寄地址:"+order.getAddress());
			// Status is the only field shown without a label prefix.
			holder.statusTxt.setText(order.getStatus());
			return convertView;
		}

		static class ViewHolder{
			TextView timeTxt;//时间
			TextView taitouTxt;//抬头
			TextView priceTxt;//总金额 数量 单张金额
			TextView contactorTxt;//收件人
			TextView contactMobileTxt;//联系电话
			TextView addressTxt;//邮寄地址
			TextView statusTxt;//状态
			ImageView collectImage;
		}
	}
