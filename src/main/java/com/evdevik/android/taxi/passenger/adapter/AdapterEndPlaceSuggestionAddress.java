/*
 * Feeds a ListView with Baidu search suggestions for a destination, one row per SuggestionInfo.
 * Each row shows the suggestion key as the address, with the city joined to the district beneath
 * it. Rows are recycled through a ViewHolder kept in the row tag, and no tap handling is set here.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterEndPlaceSuggestionAddress extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private List<SuggestionResult.SuggestionInfo> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;

    /**
     * The context only supplies the inflater and the MyApp application object; its application
     * must be MyApp or the cast fails.
     */
    @SuppressWarnings("static-access")
    public AdapterEndPlaceSuggestionAddress(Context context, List<SuggestionResult.SuggestionInfo> list) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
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
            convertView = layout.inflate(R.layout.suggestion_list_item, null);
            // The selector background is applied once, at inflation, and stays with the row
            // through recycling.
            convertView.setBackgroundResource(R.drawable.rect_layout_no_border_selector);
            holder.cityName = (TextView) convertView
                    .findViewById(R.id.cityName);
            holder.addressName = (TextView) convertView
                    .findViewById(R.id.addressName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        SuggestionResult.SuggestionInfo suggestionInfo = list.get(position);
        // Null entries do not throw; binding is simply skipped for them.
        if (suggestionInfo != null) {
            holder.addressName.setText(suggestionInfo.key);
            // City and district are joined with no separator, so city "A" and district "B" show as
            // "AB".
            holder.cityName.setText(suggestionInfo.city + suggestionInfo.district);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView addressName, cityName;
    }
}
