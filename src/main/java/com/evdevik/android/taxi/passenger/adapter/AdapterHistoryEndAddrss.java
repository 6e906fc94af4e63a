/*
 * Feeds a ListView with previously used destination addresses, one row per AddressInfo, showing
 * each address name. An entry whose id is null is drawn as the clear-history row: its address
 * layout is hidden and only the delete text shows. Rows are recycled through a ViewHolder kept in
 * the row tag. Visibility is set on both views on every bind, so a recycled row switches fully
 * between the two forms.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.AddressInfo;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterHistoryEndAddrss extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private List<AddressInfo> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;

    /**
     * The list is kept by reference. The context only supplies an inflater and a MyApp application
     * object.
     */
    @SuppressWarnings("static-access")
    public AdapterHistoryEndAddrss(Context context, List<AddressInfo> addressInfoList) {
        this.layout = LayoutInflater.from(context);
        this.list = addressInfoList;
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layout.inflate(R.layout.history_end_address_item, null);
            // The selector background is set once, at inflation, so recycled rows keep it.
            convertView.setBackgroundResource(R.drawable.rect_layout_no_border_selector);
            holder.historyLayout = (LinearLayout) convertView.findViewById(R.id.historyLayout);
            holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
            holder.deleteHistoryTv = (TextView) convertView.findViewById(R.id.deleteHistoryTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        AddressInfo addressInfo = list.get(position);
        if (addressInfo != null) {
            holder.addressName.setText(addressInfo.getName());
        }
        // The id decides the row form: an entry with an id shows the name layout and hides the
        // delete text.
        if (addressInfo.getId() != null) {
            holder.historyLayout.setVisibility(View.VISIBLE);
            holder.deleteHistoryTv.setVisibility(View.GONE);
        } else {//清除按钮
            holder.historyLayout.setVisibility(View.GONE);
            holder.deleteHistoryTv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView addressName, deleteHistoryTv;
        LinearLayout historyLayout;
    }
}
