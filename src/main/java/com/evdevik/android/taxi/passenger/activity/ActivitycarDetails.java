/*
 * Displays one trip record passed in the "Carrecord" Serializable extra, filling seven text views,
 * then the kilometre view when a distance is present. The back bar closes the screen. Subclasses
 * change only the layout through getLayoutId, so any layout they return must contain the same view
 * ids.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Carrecord;

/**
 * 用车记录详情：显示ActivityCarrecord传来的extra "Carrecord"（司机、车牌、上下车时间与地点、订单状态、公里数）。
 */
public class ActivitycarDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the overridable getLayoutId rather than a fixed resource, so a
		// subclass swaps the layout while the field filling below stays shared.
		setContentView(getLayoutId());
		Carrecord carrecord = (Carrecord) getIntent().getSerializableExtra("Carrecord");
		((TextView) findViewById(R.id.textView1)).setText(carrecord.getName() + "师傅");
		((TextView) findViewById(R.id.textView2)).setText(carrecord.getPlatenumber());
		((TextView) findViewById(R.id.textView3)).setText(carrecord.getDate1());
		((TextView) findViewById(R.id.textView4)).setText(carrecord.getAddress());
		((TextView) findViewById(R.id.textView5)).setText(carrecord.getEndpoint());
		((TextView) findViewById(R.id.textView6)).setText(carrecord.getDate2());
		((TextView) findViewById(R.id.textView7)).setText(carrecord.getOrder());
		// A null distance leaves kilometre1 with whatever text the layout gives it, instead of
		// showing "null公里".
		if (carrecord.getKm() != null) {
			((TextView) findViewById(R.id.kilometre1)).setText(carrecord.getKm() + "公里");
		}
		((LinearLayout) findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hook for subclasses; Activitycancelreservation overrides it to use the cancelreservation
	 * layout.
	 */
	protected int getLayoutId() {
		return R.layout.cardetails;
	}
}
