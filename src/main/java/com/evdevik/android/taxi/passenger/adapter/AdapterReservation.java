/*
 * Turns reservation records into rows of the reservation block layout, each record being a string
 * map keyed by fields such as "name", "time", "passenger_id" and "driver_id". The constructor
 * records the current time once, so a row's out-of-date flag compares against when the adapter was
 * built, not when the row is drawn. getView fills a cached ViewHolder, shows a gender avatar or a
 * passenger photo fetched through the shared AsyncImageLoader, and switches badges for the
 * out-of-date, driver-accepted and new-request states. loadImage tags the ImageView with the photo
 * URL so the asynchronous callback can find whichever visible row still shows that URL.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.MyUtil;

import java.util.HashMap;
import java.util.List;

public class AdapterReservation extends BaseAdapter implements Constant {
    private LayoutInflater layout;
    private List<HashMap<String, String>> list;
    private Context context;
    private MyApp myApp;
    /**
     * The list view is kept so the image callback can search its visible children for the row
     * waiting on a URL.
     */
    private ListView listView;
    private AsyncImageLoader loader = AsyncImageLoader.getInstance();
    /**
     * Set once in the constructor, in milliseconds from Time.toMillis(false), which uses the
     * Time's daylight-saving field.
     */
    private Long currentTime;

    public AdapterReservation(Context context, List<HashMap<String, String>> list,
            ListView listView) {
        super();
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.listView = listView;
        myApp = (MyApp) context.getApplicationContext();
        Time t = new Time();
        t.setToNow();
        currentTime = t.toMillis(false);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's "index" value, so a missing or non-numeric index throws
        // NumberFormatException.
        return Long.parseLong(list.get(position).get("index"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layout.inflate(R.layout.reservation_block_view, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.genderImage = (ImageView) convertView.findViewById(R.id.icon_gender);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.chkDriverReceived = (CheckBox) convertView
                    .findViewById(R.id.chk_driver_received);
            viewHolder.tvDriverReceivedTitle = (TextView) convertView
                    .findViewById(R.id.driver_received_title);
            viewHolder.tvNewRequestNum = (TextView) convertView.findViewById(R.id.tv_new_request_num);
            viewHolder.tvOutOfDate = (TextView) convertView.findViewById(R.id.tv_out_of_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clearing first stops a recycled row from showing the last record's avatar while the new
        // one is picked or loaded.
        viewHolder.image.setImageDrawable(null);
        final String type = list.get(position).get("image_type");
        boolean isMale = MyUtil.isMale(list.get(position).get("type"));
        // A missing or empty image_type means there is no uploaded photo, so the gender drawable
        // is used. Clearing the tag keeps a pending download for an earlier URL from matching this
        // view.
        if (type == null || type.equals("")) {
            viewHolder.image.setTag(null);
            if (isMale) {
                viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.male));
            } else {
                viewHolder.image.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.female));
            }
        } else {
            // The photo URL is the base directory string, then the passenger id, a dot and
            // image_type; for example id 42 and type "jpg" give the directory followed by
            // "42.jpg".
            String url = new StringBuilder(myApp.getResources().getString(
                    R.string.passenger_photo_dir_url)).append(list.get(position).get("passenger_id"))
                    .append(".").append(type).toString();
            if (isMale) {
                loadImage(viewHolder.image, url, R.drawable.male);
            } else {
                loadImage(viewHolder.image, url, R.drawable.female);
            }
        }
        viewHolder.name.setText(list.get(position).get("name"));
        if (MyUtil.isMale(list.get(position).get("type"))) {
            viewHolder.genderImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_boy));
        } else {
            viewHolder.genderImage.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_girl));
        }
        viewHolder.type.setText(MyUtil.reverseTypeToTxtFromCode(list.get(position).get("type")));
        // A unit suffix is appended to the raw distance, so a missing value shows as "null" plus
        // the suffix.
        viewHolder.distance.setText(list.get(position).get("distance") + "米");
        viewHolder.label.setText(list.get(position).get("label"));
        viewHolder.time.setText(myApp.formatTime2(list.get(position).get("time")));
        // The out-of-date label shows only when the record's time, read as milliseconds, is before
        // the adapter's creation time and the record belongs to the signed-in passenger. For
        // example, time 1000 against currentTime 2000 with a matching id shows it. A missing time
        // or passenger_id makes the parse throw.
        if (currentTime > Long.parseLong(list.get(position).get("time"))
                && myApp.getPassengerId() == Integer.parseInt(list.get(position).get("passenger_id"))) {
            viewHolder.tvOutOfDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvOutOfDate.setVisibility(View.GONE);
        }

        viewHolder.destination.setText(list.get(position).get("destination"));
        // A driver_id of "0", after trimming, means no driver has accepted, so the checkbox and
        // its title are hidden. Any other value checks the box and shows both. A missing driver_id
        // throws at trim.
        final String driverId = list.get(position).get("driver_id");
        if (driverId.trim().equals("0")) {
            viewHolder.chkDriverReceived.setChecked(false);
            viewHolder.chkDriverReceived.setVisibility(View.GONE);
            viewHolder.tvDriverReceivedTitle.setVisibility(View.GONE);
        } else {
            viewHolder.chkDriverReceived.setChecked(true);
            viewHolder.chkDriverReceived.setVisibility(View.VISIBLE);
            viewHolder.tvDriverReceivedTitle.setVisibility(View.VISIBLE);
        }
        // Only the exact string "0" hides the new-request badge. The badge is only shown or
        // hidden; its text is never set here.
        if(!list.get(position).get("new_request_num").equals("0"))
        {
        	viewHolder.tvNewRequestNum.setVisibility(View.VISIBLE);
        }
        else  
        {
        	viewHolder.tvNewRequestNum.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The view is tagged with the URL before loading so the callback can find it. A cached
     * drawable is set at once; otherwise the fallback resource id is shown until the download
     * finishes. Any exception is printed and swallowed, leaving the view as it was.
     */
    private void loadImage(ImageView imageView, final String url, final int id) {
        try {
            imageView.setTag(url);
            Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    // Every visible child is scanned because the row that asked may have been
                    // recycled. Only a view still tagged with this URL is updated, and it gets the
                    // fallback resource when the download yields null.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        ImageView imageViewByTag = (ImageView) listView.getChildAt(i)
                                .findViewWithTag(url);
                        if (imageViewByTag != null) {
                            if (imageDrawable != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            } else {
                                imageViewByTag.setImageResource(id);
                            }
                        }
                    }
                }
            });
            if (cacheImage != null) {
                imageView.setImageDrawable(cacheImage);
            } else {
                imageView.setImageResource(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        private ImageView image, genderImage;
        private TextView name, type, distance, label, time, destination, tvDriverReceivedTitle,tvNewRequestNum,tvOutOfDate;
        private CheckBox chkDriverReceived;
    }
}
