/*
 * Feeds a list view with map search points of interest, one row per entry in the supplied list.
 * getView reuses a recycled row when Android passes one, or else inflates the suggestion row
 * layout and keeps its two text views in a ViewHolder stored as the row's tag. Each row shows the
 * entry's name and street address and logs every field of the entry at debug level. The list is
 * held by reference, so later changes to it show only after the adapter is notified.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterPoiInfoAddress extends BaseAdapter implements Constant {
    private LayoutInflater layout;
    private List<PoiInfo> list;
    private Context context;
    private MyApp myApp;

    public AdapterPoiInfoAddress(Context context, List<PoiInfo> list) {
        super();
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // The row count is the list size, so the list passed to the constructor must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Every row reports a null item and id 0, so click handlers must read the entry from their
        // own copy of the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Log.d("TAXI_PASSENGER", "getView");
        // A fresh row is inflated with a null parent, so the root's XML layout_* attributes are
        // not applied.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.suggestion_list_item, null);
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
            viewHolder.addressName = (TextView) convertView.findViewById(R.id.addressName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PoiInfo info = list.get(position);
        // A null entry leaves a recycled row showing the previous entry's text, because nothing is
        // cleared first.
        if (info != null) {
            Log.d("TAXI_PASSENGER", "address==" + info.address);
            Log.d("TAXI_PASSENGER", "city==" + info.city);
            Log.d("TAXI_PASSENGER", "name" + info.name);
            Log.d("TAXI_PASSENGER", "phoneNum==" + info.phoneNum);
            Log.d("TAXI_PASSENGER", "postCode==" + info.postCode);
            Log.d("TAXI_PASSENGER", "uid==" + info.uid);
            // The location may be null, so the log prints null instead of dereferencing it.
            Log.d("TAXI_PASSENGER", "location.latitude==" + (info.location == null ? null : info.location.latitude));
            Log.d("TAXI_PASSENGER", "location.longitude==" + (info.location == null ? null : info.location.longitude));
            // The place name goes into the addressName view and the street address into the
            // cityName view.
            viewHolder.addressName.setText(info.name);
            viewHolder.cityName.setText(info.address);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView cityName, addressName;
    }
}
