/*
 * Feeds a ListView with redeemable materials, one row per Material, showing its name, its amount
 * and a picture fetched through the shared AsyncImageLoader. Tapping a row's detail area passes
 * that Material to the hosting AccountDetailListActivity's lookDetail. getView binds the text and
 * the click listener. loadImage then shows a ready drawable or a placeholder at once, and paints
 * the loaded image when the loader's callback fires. Because rows are recycled, the image URL is
 * stored as the ImageView's tag, and the callback paints the original view only while its tag
 * still matches that URL.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.evdevik.android.taxi.passenger.activity.AccountDetailListActivity;
import com.evdevik.android.taxi.passenger.entity.Material;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterMaterial extends BaseAdapter implements Constant {
    private Context context;// 运行上下文
    private ListView listView;
    private List<Material> list;// 信息集合
    private LayoutInflater layout;
    private MyApp myApp;
    private AsyncImageLoader loader = AsyncImageLoader.getInstance();
    private AccountDetailListActivity activity;

    /**
     * The context must be an AccountDetailListActivity, the target of lookDetail. Any other
     * context throws ClassCastException.
     */
    @SuppressWarnings("static-access")
    public AdapterMaterial(Context context, List<Material> list, ListView listView) {
        this.layout = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.activity = (AccountDetailListActivity) context;
        myApp = (MyApp) context.getApplicationContext();
        this.listView = listView;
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
            convertView = layout.inflate(R.layout.view_material, null);
            holder.materialName = (TextView) convertView.findViewById(R.id.materialNameTxt);
            holder.creditTxt = (TextView) convertView.findViewById(R.id.creditTxt);
            holder.materialDetailLayout = (LinearLayout) convertView.findViewById(R.id.materialDetailLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }
        // Declared final so the click listener captures this position's Material. The listener is
        // replaced on each bind, so a recycled row opens the item it now shows.
        final Material material = list.get(position);

        holder.materialName.setText(material.getMaterialName());

        holder.creditTxt.setText(material.getKingtouAmount());
        String imageUrl = material.getMaterialPhoto();
        // The placeholder resource is shown while no image is ready, and also when the load yields
        // no drawable.
        loadImage(holder.imageView, imageUrl, R.drawable.btn_orange_2_disabled);

        holder.materialDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.lookDetail(material);
            }
        });

        return convertView;
    }

    /**
     * ImageView赋值显示远程图片
     *
     * @param imageView 显示图片的组件
     * @param url       图片的网络路径
     * @param id        默认显示的本地图片
     */
    private void loadImage(final ImageView imageView, final String url, final int id) {
        try {
            // The tag is set before loading so that the ListView lookup and the tag comparison in
            // the callback can both tell whether this view still belongs to the URL.
            imageView.setTag(url);
            // If loadDrawable returns a drawable, it is used right away below. Otherwise the
            // callback delivers the result later, possibly after this ImageView has been rebound
            // to another row.
            Drawable drawable = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable) {
                    // findViewWithTag finds whichever row in the list currently carries this URL,
                    // which may not be the view the load started for.
                    ImageView imageViewByTag = (ImageView) listView
                            .findViewWithTag(url);
                    if (imageViewByTag != null) {
                        if (imageDrawable != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        } else {
                            imageViewByTag.setImageResource(id);
                        }
                    }
                    // This null-safe comparison skips the original view once it has been tagged
                    // with a different URL, so a late result does not overwrite a newer row's
                    // image.
                    if (url == null ? imageView.getTag() == null : url.equals(imageView.getTag())) {
                        if (imageDrawable != null) {
                            imageView.setImageDrawable(imageDrawable);
                        } else {
                            imageView.setImageResource(id);
                        }
                    }
                }
            });
            // Until the callback fires, the placeholder keeps a recycled view from showing the
            // previous row's picture.
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        public TextView materialName, creditTxt;
        public LinearLayout materialDetailLayout;
        public ImageView imageView;
        public Button cancelBtn;
    }
}
