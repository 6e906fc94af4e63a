/*
 * Lets the passenger pick how many seats to book from a wheel whose entries also show the fare,
 * and returns the count as a string under "selectCount". onCreate must read peopleCount,
 * curPeopleCount, price and charteredPrice from the launching Intent before findViews builds the
 * labels. Without extras all four stay zero.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.base.BaseActivity;
import com.example.timepicker.SexPicker;
import com.example.timepicker.SexPicker.SexPickerListener;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.MyApp;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectPeopleCountDialogActivity extends BaseActivity  implements SexPickerListener{
	@ViewInject(id = R.id.sex_picker)
	private SexPicker sexPicker;
	private Button cancelBtn;
	private Button confirmBtn;
	String selectStr = "";
	Thread thread;
	private int peopleCount;
	private int curPeopleCount;
	private double price;
	private double charteredPrice;
	private MyApp myApp;
	private String strArray[];
	
	ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_dialog);
		myApp = (MyApp) getApplication();
		Intent intent = getIntent();
		if(intent.getExtras() != null){
			peopleCount = intent.getExtras().getInt("peopleCount");
			curPeopleCount = intent.getExtras().getInt("curPeopleCount");
			price = intent.getExtras().getDouble("price");
			charteredPrice = intent.getExtras().getDouble("charteredPrice");
		}
		findViews();
		setListeners();
	}
	
	private void findViews(){
		sexPicker = (SexPicker) findViewById(R.id.sex_picker);
		// Each label except the last shows the count times price, and the last offers the whole
		// car at charteredPrice. With peopleCount 3, price 10.0 and charteredPrice 25.0 the
		// entries are "1人，10.0元", "2人，20.0元" and "3人，包车25.0元".
		strArray = new String[peopleCount];
		for(int i=0;i<peopleCount;i++){
			if(i==peopleCount-1){
				strArray[i] = (i+1) + "人，包车" + charteredPrice +"元";
			}else{
				strArray[i] = (i+1) + "人，" + price * (i+1) +"元";
			}
		}
		sexPicker.initData(strArray);
		sexPicker.setSexPickerListener(this);
		// A nonzero curPeopleCount seeds selectStr with the bare number, such as "2", instead of a
		// label. That value matches no label on confirm and is returned unchanged.
		if(curPeopleCount == 0){
			selectStr = sexPicker.mAdapterSex.getItem(sexPicker.mWheelSex.getCurrentValue());
		}else{
			selectStr = curPeopleCount + "";
		}
		Log.d("default selectStr==", this.selectStr);
		cancelBtn = (Button) findViewById(R.id.cancel);
		confirmBtn = (Button) findViewById(R.id.confirm);
	}
	
	private void setListeners(){
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectPeopleCountDialogActivity.this.finish();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selectStr == ""){
					myApp.displayToast("请选择");
				}else{
					System.out.println("selectStr :" + selectStr);
					if(selectStr != null){
						// Maps a chosen label back to its 1-based position, so picking "2人，20.0元"
						// returns "2". A string that matches no label passes through as it is.
						for(int i=0;i<strArray.length;i++){
							if(strArray[i].equals(selectStr)){
								selectStr = i+1+"";
								break;
							}
						}
					}
					Intent i = new Intent();
					i.putExtra("selectCount", selectStr);
					setResult(RESULT_OK,i);
					SelectPeopleCountDialogActivity.this.finish();
				}
				
			}
		});
	}

	@Override
	public void onPick(String sexValueStr) {
		this.selectStr=sexValueStr;
	}
	
}
