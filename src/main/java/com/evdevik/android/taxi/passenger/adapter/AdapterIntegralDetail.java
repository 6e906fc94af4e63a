/*
 * Feeds a ListView with a points history, one row per IntegralDetail, showing its remark, creation
 * time, signed point value and operation detail. The sign of the value also picks the colour of
 * the amount. Unlike the other adapters, it casts neither the context nor its application, so any
 * Context can host it. Rows are recycled through a ViewHolder kept in the row tag.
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
import com.evdevik.android.taxi.passenger.entity.IntegralDetail;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.util.List;

public class AdapterIntegralDetail extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private ListView listView;
    private List<IntegralDetail> list;// 信息集合
    private LayoutInflater layout;
    @SuppressWarnings("static-access")
    public AdapterIntegralDetail(Context context, List<IntegralDetail> list,
                                  ListView listView) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.listView = listView;
    }

    /**
     * getItem and getItemId give null and 0 for every position, so each row's record is read
     * straight from the list by position.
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
            convertView = layout.inflate(R.layout.view_integral_item, null);
            holder.remarkTV = (TextView) convertView.findViewById(R.id.remarkTV);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
            holder.amountTxt = (TextView) convertView.findViewById(R.id.amountTxt);
            holder.operateDetailTv = (TextView) convertView.findViewById(R.id.operateDetailTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }
        IntegralDetail integralDetail = list.get(position);

        holder.remarkTV.setText(integralDetail.getRemark());
        holder.timeTxt.setText(integralDetail.getCreateTime());
        // Concatenating with an empty string turns the number into text. Passing a bare int to
        // setText would instead treat it as a string resource ID.
        holder.amountTxt.setText(""+integralDetail.getIntegralValue());
        // Only strictly positive values are green; zero and negative values are orange. So 5 shows
        // in green, while 0 and -10 show in orange.
        if (integralDetail.getIntegralValue() > 0) {
            holder.amountTxt.setTextColor(context.getResources().getColor(R.color.green_font_color));
        } else {
            holder.amountTxt.setTextColor(context.getResources().getColor(R.color.orange_font_color));
        }
        holder.operateDetailTv.setText(integralDetail.getOperateDetail());

        return convertView;
    }

    static class ViewHolder {
        public TextView amountTxt, remarkTV, balanceTv, operateTv, timeTxt, operateDetailTv;
        public LinearLayout callCollectDriverLayout, reserveDriverLayout, cancelCollectLayout;
        public ImageView callImage;
        public Button cancelBtn;
    }
}
