/*
 * Binds past TaxiOrder entries to history_order_item rows in a ListView owned by
 * MyOrderHistoryListActivity. getView reads the order at a position and fills in the driver,
 * plate, addresses, status, booking time, passenger count and order type. It also wires the call
 * area to the activity's callDriver. Rows are reused through a ViewHolder kept in each row's tag.
 * For that reason, each branch that sets a field, listener or visibility for one case also resets
 * it for the other, so values from an earlier order do not stay on a recycled row.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.MyOrderHistoryListActivity;
import com.evdevik.android.taxi.passenger.entity.Driver;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.CommMethod;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterTaxiOrder extends BaseAdapter implements Constant {

		private LayoutInflater layout;
		private List<TaxiOrder> list;
		private Context context;
		private MyOrderHistoryListActivity activty;
		private MyApp myApp;
		private ListView listView;
		
		/**
		 * The context must be a MyOrderHistoryListActivity, because it is cast here and later used
		 * to place calls from a row. Any other type throws ClassCastException.
		 */
		public AdapterTaxiOrder(final Context context,List<TaxiOrder> list,final ListView listView){
			this.layout=LayoutInflater.from(context);
			this.list=list;
			this.context=context;
			this.activty = (MyOrderHistoryListActivity) context;
			this.myApp = (MyApp) context.getApplicationContext();
			this.listView = listView;
		}
		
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
			// Views are looked up once, when a row is first inflated, and are taken from the tag
			// afterwards.
			if(null==convertView){
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.history_order_item, null);
				holder.driverNameTxt=(TextView) convertView.findViewById(R.id.driverNameTxt);
				holder.carCodeTxt=(TextView) convertView.findViewById(R.id.carCodeTxt);
				holder.timeTxt=(TextView) convertView.findViewById(R.id.timeTxt);
				holder.startTxt=(TextView) convertView.findViewById(R.id.startTxt);
				holder.endTxt=(TextView) convertView.findViewById(R.id.endTxt);
				holder.reserveTimeTxt=(TextView) convertView.findViewById(R.id.reserveTimeTxt);
				holder.collectImage=(ImageView) convertView.findViewById(R.id.collectImage);
				holder.collectLayout=(LinearLayout) convertView.findViewById(R.id.collectLayout);
				holder.callLayout=(LinearLayout) convertView.findViewById(R.id.callLayout);
				holder.timeLayout=(LinearLayout) convertView.findViewById(R.id.timeLayout);
				holder.statusTv = (TextView)convertView.findViewById(R.id.statusTv);
				holder.bookTimeTxt = (TextView)convertView.findViewById(R.id.bookTimeTxt);
				holder.peopleCountTv = (TextView)convertView.findViewById(R.id.peopleCountTv);
				holder.typeTxt = (TextView)convertView.findViewById(R.id.typeTxt);
				holder.bookTimeLayout = (LinearLayout)convertView.findViewById(R.id.bookTimeLayout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final TaxiOrder order = list.get(position);
			Driver driver = order.getDriver();
			// The driver name, plate and call listener are set when the order has a driver and cleared otherwise.
			if(null!=driver){
				holder.driverNameTxt.setText(driver.getDriverName());
				// order.getType() must be non-null here, because equals is called on it. Only RENT
				// orders show a plate; every other type blanks it.
				if(order.getType().equals(CommEnum.OrderType.RENT.getVaule())){
					// getCarCode() must be non-null. The first run of two digits is masked, so
					// A12345 becomes A**345, and a plate with no two adjacent digits is shown
					// unchanged.
					String carCode = driver.getCarCode().replaceFirst("[0-9]{2}", "**");
					holder.carCodeTxt.setText(carCode);
				}else{
					holder.carCodeTxt.setText("");
				}
				
				// The number and the order are captured as final locals for this binding, and
				// rebinding the row replaces the listener. A click does nothing when
				// CommMethod.isEmpty reports the number empty.
				final String contactMobile = driver.getTel();
				holder.callLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(!CommMethod.isEmpty(contactMobile)){
							activty.callDriver(contactMobile,order);
						}
					}
				});
			}else{
				holder.driverNameTxt.setText("");
				holder.carCodeTxt.setText("");
				// Removing the listener keeps a recycled row from calling the previous order's
				// driver.
				holder.callLayout.setOnClickListener(null);
			}

			holder.reserveTimeTxt.setText(order.getCreateTimeStr());
			holder.startTxt.setText(order.getStartAddr());
			holder.endTxt.setText(order.getEndAddr());
			holder.statusTv.setText(order.getStatuaName());
			// A non-null use time marks a booked order. The layout is made visible explicitly
			// because a recycled row may have been hidden by an earlier immediate order.
			if(null != order.getUseTime()){
				holder.bookTimeTxt.setText(order.getUseTime());
				holder.bookTimeLayout.setVisibility(View.VISIBLE);
			}else{//立即用车
				holder.bookTimeLayout.setVisibility(View.GONE);
			}
			// The count gets a "人" suffix, e.g. 3 becomes "3人". The text is cleared when
			// the count is null.
			if(null != order.getPeopleCount()){
				holder.peopleCountTv.setText(order.getPeopleCount()+"人");
			}else{
				holder.peopleCountTv.setText("");
			}
			// The type label comes from CommEnum.OrderType.convertEnum applied to the order's type
			// code.
			holder.typeTxt.setText(CommEnum.OrderType.convertEnum(order.getType()).getCnName());
			return convertView;
		}

		static class ViewHolder{
			TextView driverNameTxt;//司机姓名
			TextView carCodeTxt;//车牌号码
			TextView reserveTxt;//预约
			TextView timeTxt;//格式后的时间
			TextView startTxt;//发车地址
			TextView endTxt;//结束地址
			TextView reserveTimeTxt;//预约时间
			TextView statusText;//状态
			ImageView collectImage;
			TextView statusTv;
			TextView bookTimeTxt;
			TextView peopleCountTv;
			TextView typeTxt;
			LinearLayout layoutkm;// 公里区域
			LinearLayout layouttime;// 时速区域
			LinearLayout reserveActionLayout;// 取消/编辑区域
			LinearLayout collectLayout;//收藏区域
			LinearLayout callLayout;//拨电话区域
			LinearLayout timeLayout;//时间区域 预约显示预约时间 未预约显示秒表
			LinearLayout notReserveLayout;//秒表显示
			LinearLayout bookTimeLayout;//预约时间布局
		}
		
	}
