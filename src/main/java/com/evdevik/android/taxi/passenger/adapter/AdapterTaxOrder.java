/*
 * Shows a passenger's taxi orders as selectable list rows. The constructor casts the context to
 * SelectTaxOrderListActivity, so only that activity can build the adapter, and keeps the
 * application object and list view. getView fills a cached ViewHolder from each TaxiOrder. It
 * hides the destination block for driving-service orders, shows the selection marker when the
 * order's select flag is set, and writes the creation time, start and end addresses, price, and
 * the status and type names found through CommEnum. Selection lives on the TaxiOrder objects, so
 * toggling a flag and notifying the adapter redraws the markers.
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
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.SelectTaxOrderListActivity;
import com.evdevik.android.taxi.passenger.entity.TaxiOrder;
import com.evdevik.android.taxi.passenger.util.CommEnum;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterTaxOrder extends BaseAdapter implements Constant {
    private LayoutInflater layout;
    private List<TaxiOrder> list;
    private Context context;
    private SelectTaxOrderListActivity activty;
    private MyApp myApp;
    private ListView listView;

    public AdapterTaxOrder(Context context, List<TaxiOrder> list, ListView listView) {
        super();
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        // A context that is not SelectTaxOrderListActivity throws ClassCastException here.
        activty = (SelectTaxOrderListActivity) context;
        myApp = (MyApp) context.getApplicationContext();
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, which must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.tax_order_item, null);
            viewHolder.driverNameTxt = (TextView) convertView.findViewById(R.id.driverNameTxt);
            viewHolder.carCodeTxt = (TextView) convertView.findViewById(R.id.carCodeTxt);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
            viewHolder.startTxt = (TextView) convertView.findViewById(R.id.startTxt);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.endTxt = (TextView) convertView.findViewById(R.id.endTxt);
            viewHolder.endLayout = (LinearLayout) convertView.findViewById(R.id.endLayout);
            viewHolder.reserveTimeTxt = (TextView) convertView.findViewById(R.id.reserveTimeTxt);
            viewHolder.collectImage = (ImageView) convertView.findViewById(R.id.collectImage);
            viewHolder.collectLayout = (LinearLayout) convertView.findViewById(R.id.collectLayout);
            viewHolder.callLayout = (LinearLayout) convertView.findViewById(R.id.callLayout);
            viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLayout);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
            viewHolder.bookTimeTxt = (TextView) convertView.findViewById(R.id.bookTimeTxt);
            viewHolder.peopleCountTv = (TextView) convertView.findViewById(R.id.peopleCountTv);
            viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);

            viewHolder.imageViewSelect = (ImageView) convertView.findViewById(R.id.imageViewSelect);
            viewHolder.bookTimeLayout = (LinearLayout) convertView.findViewById(R.id.bookTimeLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TaxiOrder taxiOrder = list.get(position);

        // The order's type string is compared with the driving-service value. A null type throws
        // here, and any other type shows the destination block.
        if (taxiOrder.getType().equals(CommEnum.OrderType.DRIVING_SERVICE.getVaule())) {
            viewHolder.endLayout.setVisibility(View.GONE);
        } else {
            viewHolder.endLayout.setVisibility(View.VISIBLE);
        }

        taxiOrder.getDriver();

        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
        // keep the same layout.
        if (taxiOrder.isSelect()) {
            viewHolder.imageViewSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewSelect.setVisibility(View.INVISIBLE);
        }

        viewHolder.reserveTimeTxt.setText(taxiOrder.getCreateTimeStr());
        viewHolder.startTxt.setText(taxiOrder.getStartAddr());
        viewHolder.endTxt.setText(taxiOrder.getEndAddr());
        // A unit suffix is appended to the price, so a null price shows as "null" plus the suffix.
        viewHolder.tvPrice.setText(taxiOrder.getPayPrice()+"元");
        // The status arrives as a string and is parsed to an int, so a non-numeric status throws
        // NumberFormatException. The int is then mapped through CommEnum to its display name.
        int status = Integer.parseInt(taxiOrder.getStatus());
        viewHolder.statusTv.setText(CommEnum.OrderStatus.convertEnum(Integer.valueOf(status)).getCnName());
        // The raw type string is mapped through CommEnum to the display name shown in the row.
        viewHolder.typeTxt.setText(CommEnum.OrderType.convertEnum(taxiOrder.getType()).getCnName());

        return convertView;
    }

    /**
     * Holds the view lookups made once for each inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView driverNameTxt, carCodeTxt, timeTxt, startTxt, endTxt, reserveTimeTxt, reserveTxt, statusText, statusTv,
                bookTimeTxt, peopleCountTv, typeTxt, tvPrice;
        private ImageView collectImage, imageViewSelect;
        private LinearLayout callLayout, collectLayout, timeLayout, endLayout, bookTimeLayout, reserveActionLayout,
                notReserveLayout, layouttime,layoutkm;

    }

}
