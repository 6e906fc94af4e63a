/*
 * Shows the passenger's ride records in a list and routes a tap on a record by its order status. A
 * cancelled record ("已取消") opens the cancellation screen. Three statuses (expired, pending payment
 * and cancel-reservation) only show a toast with that status. Any other status opens the
 * ride-details screen, and both screens get the record as a Serializable extra under "Carrecord".
 * The records come from getList, and that one list object feeds both the adapter and the click
 * listener. The back row finishes the activity.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.adapter.AdapterCarrecord;
import com.evdevik.android.taxi.passenger.entity.Carrecord;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityCarrecord extends Activity {

	private LinearLayout backLayout;
	MyApp myApp;
	private ListView listView;
	private LinearLayout linearLayout;
	private AdapterCarrecord adapterCarrecord;
	/**
	 * Backs both the adapter and the item-click handler; a tapped position is used directly as an
	 * index into this list.
	 */
	private List<Carrecord> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrecord);
		myApp = (MyApp) getApplication();
		listView = (ListView) findViewById(R.id.listview);
		// Must be built before the adapter is created, because the adapter is constructed with
		// this list.
		list = getList();
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		adapterCarrecord = new AdapterCarrecord(this, list, listView);
		listView.setAdapter(adapterCarrecord);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position; indexing list with it is only correct while
				// the adapter shows list in its own order.
				if (list.get(arg2).getOrder() == "已取消") {
					
					Intent intent = new Intent(ActivityCarrecord.this,
							Activitycancelreservation.class);
					 // Carrecord must implement Serializable, or this cast throws
					 // ClassCastException; the target screen reads the record back under the key
					 // "Carrecord".
					 intent.putExtra("Carrecord",(Serializable) list.get(arg2));
					startActivity(intent);
				} else if(list.get(arg2).getOrder()=="已过期"){
					Toast.makeText(ActivityCarrecord.this, "已过期",2000).show();
				}else if(list.get(arg2).getOrder()=="待支付"){
					Toast.makeText(ActivityCarrecord.this, "待支付",2000).show();
				}else if(list.get(arg2).getOrder()=="取消预约"){
					Toast.makeText(ActivityCarrecord.this, "取消预约",2000).show();
				}else {
					Intent intent = new Intent(ActivityCarrecord.this,
							ActivitycarDetails.class);
					 intent.putExtra("Carrecord",(Serializable) list.get(arg2));
					 startActivity(intent);
				}

			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCarrecord.this.finish();
			}

		});

	}

	/**
	 * Builds five records in code, each a fresh Carrecord so no two entries share an object. Only
	 * the paid and pending-payment records set a distance (km "20"). The five order values are
	 * chosen so that every branch of the click handler is reached once.
	 */
	private List<Carrecord> getList() {
		Carrecord carrecord = null;
		List<Carrecord> listcar = new ArrayList<Carrecord>();
		carrecord = new Carrecord();
		carrecord.setName("王师傅");
		carrecord.setPlatenumber("粤BEA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10010");
		carrecord.setAddress("高新园长虹科技大厦科技南12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("取消预约");
		listcar.add(carrecord);
		carrecord = new Carrecord();
		carrecord.setName("李师傅");
		carrecord.setPlatenumber("粤CAA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10086");
		carrecord.setAddress("高新园长虹科技大厦科技南12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("已过期");
		listcar.add(carrecord);
		carrecord = new Carrecord();
		carrecord.setName("孙师傅");
		carrecord.setPlatenumber("粤CAA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10000");
		carrecord.setAddress("高新园长虹科技大厦科技南12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("已支付：16元");
		carrecord.setKm("20");
		listcar.add(carrecord);
		carrecord = new Carrecord();
		carrecord.setName("刘师傅");
		carrecord.setPlatenumber("粤CAA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10000");
		carrecord.setAddress("高新园长虹科技大厦科技南12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("待支付");
		carrecord.setKm("20");
		listcar.add(carrecord);
		carrecord = new Carrecord();
		carrecord.setName("刘师傅");
		carrecord.setPlatenumber("粤CAA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10000");
		carrecord.setAddress("高新园长虹科技大厦科技南12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("已取消");
		listcar.add(carrecord);
		return listcar;
	}
}
