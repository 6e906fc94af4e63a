/*
 * Feeds a ListView with the passenger's saved drivers, one row per Car, showing the driver's name
 * and car number plus three tappable areas. Those areas pass the row's Car to the hosting
 * ActivityCollectList: one places a call, one makes a reservation, and one asks for confirmation
 * before removal. Rows are recycled through a ViewHolder kept in the row tag, and all three
 * listeners are rebuilt on each bind.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ActivityCollectList;
import com.evdevik.android.taxi.passenger.entity.Car;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDriverCollect extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private ListView listView;
    private List<Car> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;
    private ActivityCollectList activity;

    /**
     * The context must be an ActivityCollectList, since every row action calls back into it. Any
     * other context throws ClassCastException.
     */
    @SuppressWarnings("static-access")
    public AdapterDriverCollect(Context context, List<Car> list,
                                ListView listView) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.activity = (ActivityCollectList) context;
        myApp = (MyApp) context.getApplicationContext();
        this.listView = listView;
    }

    /**
     * The count tracks the shared list directly. getItem and getItemId give null and 0, so the row
     * actions rely on the Car captured in getView.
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
            convertView = layout.inflate(R.layout.view_driver_collect, null);
            holder.nicknameText = (TextView) convertView
                    .findViewById(R.id.nicknameText);
            holder.carCodeText = (TextView) convertView
                    .findViewById(R.id.carCodeText);
            holder.callCollectDriverLayout = (LinearLayout) convertView
                    .findViewById(R.id.callCollectDriverLayout);
            holder.cancelCollectLayout = (LinearLayout) convertView.findViewById(R.id.cancelCollectLayout);
            holder.reserveDriverLayout = (LinearLayout) convertView
                    .findViewById(R.id.reserveDriverLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }

        // Declared final so the three listeners below capture this position's Car. Because the
        // listeners are replaced on every bind, a recycled row acts on the car it currently shows.
        final Car collect = list.get(position);
        holder.nicknameText.setText(collect.getDriverName());
        holder.carCodeText.setText(collect.getCarNo());
        holder.callCollectDriverLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.callCollectDriver(collect);
            }
        });
        holder.reserveDriverLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.reserveCollectDriver(collect);
            }
        });
        // Removal goes through confirmDeleteDialog instead of deleting at once, so the decision
        // and any change to the list are left to the activity.
        holder.cancelCollectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmDeleteDialog(collect);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView nicknameText, carCodeText;
        public LinearLayout callCollectDriverLayout, reserveDriverLayout, cancelCollectLayout;
        public ImageView callImage;
        public Button cancelBtn;
    }
}
