/*
 * Shows one driver as a card inflated from R.layout.driver_view. The constructor looks up each
 * child view once, and the setters then write text, an image or a colour straight into those
 * views. driverId and phoneNum are plain values kept beside the card for callers to read back; the
 * card never displays them.
 */
package com.evdevik.android.taxi.passenger.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;

public class DriverView extends LinearLayout {
    private ImageView photo;
    private TextView tvName;
    private TextView tvCarNumber;
    private TextView tvDistance;
    private TextView tvSucOrderNum;
    private TextView tvGoodNum;
    private TextView tvBadNum;
    private TextView tvMissNum;
    private TextView tvIsEmpty;
    private int driverId;
    private String phoneNum;

    public TextView getTvName() {
        return tvName;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * The layout is inflated into this view itself, so every findViewById below must find its id
     * in driver_view; otherwise the field stays null and its setter throws later.
     */
    public DriverView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.driver_view, this);
        photo = (ImageView) findViewById(R.id.photo);
        tvName = (TextView) findViewById(R.id.driver_name);
        tvCarNumber = (TextView) findViewById(R.id.car_number);
        tvDistance = (TextView) findViewById(R.id.distance);
        tvSucOrderNum = (TextView) findViewById(R.id.suc_num);
        tvGoodNum = (TextView) findViewById(R.id.good_num);
        tvBadNum = (TextView) findViewById(R.id.bad_num);
        tvMissNum = (TextView) findViewById(R.id.miss_num);
        tvIsEmpty = (TextView) findViewById(R.id.is_empty);

    }

    public void setImageResource(int resId) {
        photo.setImageResource(resId);
    }

    public void setName(String text) {
        tvName.setText(text);
    }

    public void setCarNumber(String text) {
        tvCarNumber.setText(text);
    }


    /**
     * Cuts at the first dot, so "12.7" becomes "12". A dot at index 0, as in ".5", fails the > 0
     * test and the text is shown whole. Null text throws NullPointerException.
     */
    public void setDistance(String text) {
        int pos;
        // keep only the integer part
        if ((pos = text.indexOf(".")) > 0) {
            text = text.substring(0, pos);
        }

        tvDistance.setText(text);
    }

    /**
     * Concatenating with "" leaves a String unchanged but turns null into the text "null" instead
     * of throwing.
     */
    public void setSucOrderNum(String num) {
        tvSucOrderNum.setText(num + "");
    }

    public void setGoodNum(String num) {
        tvGoodNum.setText(num + "");
    }

    public void setBadNum(String num) {
        tvBadNum.setText(num + "");
    }

    public void setMissNum(String num) {
        tvMissNum.setText(num + "");
    }

    /**
     * Only the exact string "0" gives 重载; any other value gives 空车. Null throws
     * NullPointerException.
     */
    public void setIsEmpty(String num) {
        if (num.equals("0")) {
            tvIsEmpty.setText("重载");
            tvIsEmpty.setTextColor(Color.GREEN);
        } else {
            tvIsEmpty.setText("空车");
            tvIsEmpty.setTextColor(Color.GREEN);
        }

    }

}
