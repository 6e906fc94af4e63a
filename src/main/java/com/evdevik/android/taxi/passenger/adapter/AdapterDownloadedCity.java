/*
 * Feeds a ListView with Baidu offline-map update records, one row per entry in the list given to
 * the constructor, showing the city name and a readable size. getView reuses recycled rows through
 * a ViewHolder stored as the row's tag, and formatDataSize turns the byte count into the size
 * label. The adapter keeps the caller's list by reference, so changes to that list change what the
 * rows show.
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

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DownloadCityActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDownloadedCity extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private ListView listView;
    private List<MKOLUpdateElement> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;
    private DownloadCityActivity activty;

    /**
     * Returns the same list instance the adapter renders, not a copy.
     */
    public List<MKOLUpdateElement> getList() {
        return list;
    }

    /**
     * The context must be a DownloadCityActivity, or this constructor throws ClassCastException.
     */
    @SuppressWarnings("static-access")
    public AdapterDownloadedCity(Context context, List<MKOLUpdateElement> list,
                                 ListView listView) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.activty = (DownloadCityActivity) context;
        myApp = (MyApp) context.getApplicationContext();
        this.listView = listView;
    }

    /**
     * The row count follows the shared list's current size. getItem gives null and getItemId gives
     * 0 for every position, so callers read records through getList.
     */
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
            convertView = layout.inflate(R.layout.view_download_city, null);

            holder.cityNameText = (TextView) convertView
                    .findViewById(R.id.cityNameText);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        MKOLUpdateElement recode = list.get(position);
        holder.cityNameText.setText(recode.cityName);
        holder.sizeText.setText(formatDataSize(recode.size));
        return convertView;
    }

    static class ViewHolder {
        TextView cityNameText, sizeText;

        public ImageView statusImage;

    }

    /**
     * Sizes under 1024*1024 show whole kilobytes by integer division, so 524288 gives "512K" and
     * anything under 1024 gives "0K". Larger sizes show megabytes to one decimal, so 1572864 gives
     * "1.5M". String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);

        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }
}
