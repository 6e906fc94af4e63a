/*
 * Feeds a ListView with Baidu offline-map downloads, one row per list entry, showing the city
 * name, size, a progress bar, a coloured status label and a tappable pause/resume control. Each
 * record's status field picks the label, its colour and the icon. It also picks which
 * DownloadCityActivity method the control calls: stop for status 1, and start for statuses 2 and
 * 3. Rows are recycled through a ViewHolder kept in the row tag, and every bind rewrites all of
 * these values so a reused row does not keep the previous entry's state.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.DownloadCityActivity;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDownloadingCity extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private ListView listView;
    private List<MKOLUpdateElement> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;
    private DownloadCityActivity activty;

    /**
     * The context must be a DownloadCityActivity, because the control's listeners call its stop
     * and start methods. Any other context throws ClassCastException here.
     */
    @SuppressWarnings("static-access")
    public AdapterDownloadingCity(Context context, List<MKOLUpdateElement> list,
                                  ListView listView) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.activty = (DownloadCityActivity) context;
        myApp = (MyApp) context.getApplicationContext();
        this.listView = listView;
    }

    /**
     * getItem and getItemId return null and 0 for every position, so only the position itself
     * identifies a row's record.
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
            convertView = layout.inflate(R.layout.view_downloading_city, null);

            holder.cityNameText = (TextView) convertView
                    .findViewById(R.id.cityNameText);
            holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
            holder.ratioText = (TextView) convertView.findViewById(R.id.ratioText);
            holder.statusImage = (ImageView) convertView
                    .findViewById(R.id.statusImage);
            holder.statusLayout = (LinearLayout) convertView
                    .findViewById(R.id.statusLayout);
            holder.bar = (ProgressBar) convertView
                    .findViewById(R.id.downloadProgressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        MKOLUpdateElement recode = list.get(position);
        holder.cityNameText.setText(recode.cityName);
        holder.sizeText.setText(formatDataSize(recode.size));
        // ratio goes straight to the progress bar and is also appended to the label as a percent.
        // For example, ratio 42 with status 1 reads as downloading 42% in green.
        holder.bar.setProgress(recode.ratio);
        // Only status 1 counts as downloading for the label. Every other status gets the paused
        // label in orange, including statuses that fall into the final branch below.
        if (recode.status == 1) {
            holder.ratioText.setText("正在下载" + recode.ratio + "%");
            holder.ratioText.setTextColor(convertView.getResources().getColor(
                    R.color.green_font_color));
        } else {
            holder.ratioText.setText("暂停中" + recode.ratio + "%");
            holder.ratioText.setTextColor(convertView.getResources().getColor(
                    R.color.orange_font_color));
        }
        if (recode.status == 1) {
            holder.statusImage.setImageResource(R.drawable.pause);
            // The city ID is copied into a final local so the listener captures this row's city at
            // bind time, not whatever record the recycled view shows later.
            final int cityId = recode.cityID;
            // A new listener is set on every bind, replacing the one from the row's earlier use.
            holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activty.stop(cityId);
                }
            });
        } else if (recode.status == 2) {
            // Statuses 2 and 3 are handled alike: a play icon, and a tap that resumes the download
            // by calling start with the captured city ID.
            holder.statusImage.setImageResource(R.drawable.down_play);
            final int cityId = recode.cityID;
            holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("cityId===:" + cityId);
                    activty.start(cityId);
                }
            });
        } else if (recode.status == 3) {
            holder.statusImage.setImageResource(R.drawable.down_play);
            final int cityId = recode.cityID;
            holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("cityId===:" + cityId);
                    activty.start(cityId);
                }
            });
        } else {
            // For any status outside 1 to 3, the image and click listener are cleared.
            holder.statusImage.setImageDrawable(null);
            // Without clearing, a recycled row would keep the listener of the city it showed
            // before and act on that city.
            holder.statusLayout.setOnClickListener(null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView cityNameText, sizeText, ratioText;
        ProgressBar bar;
        public ImageView statusImage;
        LinearLayout statusLayout;
    }

    /**
     * Below 1048576 bytes this prints whole kilobytes by integer division, so 2048 gives "2K".
     * Otherwise it prints megabytes to one decimal, so 3145728 gives "3.0M".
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
