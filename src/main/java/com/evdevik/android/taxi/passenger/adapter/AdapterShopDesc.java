/*
 * Shows shop description entries as list rows, each with an optional picture and optional text.
 * The constructor reads the screen height through the hosting Activity, so the context must be an
 * Activity, and collects every non-null picture path into reviewpicture in list order. getView
 * loads each picture with Glide from the API base URL plus its path, stretches it to full width
 * and a third of the screen height when the list has exactly one entry, and opens
 * ImagePagerActivity on tap with the collected paths and the tapped path's position. A row whose
 * picture or text is null hides that view.
 */
package com.evdevik.android.taxi.passenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.ImagePagerActivity;
import com.evdevik.android.taxi.passenger.entity.ShopDescription;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class AdapterShopDesc extends BaseAdapter implements Constant {

	private LayoutInflater layout;
	private List<ShopDescription> list;
	private Context context;
	private ListView listView;
	/**
	 * The screen height in pixels, used only to size the picture when there is one entry.
	 */
	private int height = 0;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * Holds bare picture paths without the base URL, in list order, with duplicates kept; this is
	 * the list the image pager receives.
	 */
	ArrayList<String> reviewpicture = new ArrayList<String>();

	public AdapterShopDesc(Context context, List<ShopDescription> list, ListView listView) {
		super();
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.listView = listView;
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;

		// A null list is skipped here, but getCount still needs a non-null list.
		if (list != null) {
			for (ShopDescription descPic : list) {
				if (descPic.getPicPath() != null) {
					this.reviewpicture.add(descPic.getPicPath());
				}
			}
		}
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
		return 0;
	}

	/**
	 * 图片点时跳转方法
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layout.inflate(R.layout.shop_desc_item, null);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			viewHolder.picImage = (ImageView) convertView.findViewById(R.id.picImage);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopDescription desc = list.get(position);
		if (desc != null) {
			if (desc.getPicPath() != null) {

				String urlStr = convertView.getResources().getString(R.string.api_http_url);
				// The full URL is the API base string plus the picture path. Glide center-crops
				// the image, caches it on disk, and shows the stub drawable while loading; a new
				// request into a recycled ImageView replaces the earlier one.
				Glide.with(context).load(new StringBuilder(urlStr).append(desc.getPicPath()).toString())
						.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_stub).crossFade().into(viewHolder.picImage);
				// With a single entry, width -1 is MATCH_PARENT and the height is a third of the
				// screen; for example, a 1920-pixel screen gives 640.
				if (list.size() == 1) {
					ViewGroup.LayoutParams lp = viewHolder.picImage.getLayoutParams();
					lp.width = -1;
					lp.height = height/3;
					viewHolder.picImage.setLayoutParams(lp);
				}
				viewHolder.picImage.setVisibility(View.VISIBLE);
				System.out.println("====:" + desc.getPicPath());
				// Tapping the picture opens the image pager at this picture's place in the
				// collected path list, with that list and the isShow flag.
				viewHolder.picImage.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// 启动图片浏览器
						Intent i = new Intent(context, ImagePagerActivity.class);
						// indexOf returns the first match, so with duplicate paths the pager opens
						// at the first occurrence.
						i.putExtra("image_index", reviewpicture.indexOf(desc.getPicPath()));
						i.putExtra("image_urls", reviewpicture);
						i.putExtra("isShow", true);
						context.startActivity(i);
					}
				});
			} else {
				viewHolder.picImage.setVisibility(View.GONE);
			}

			// Only null text hides the view; an empty string keeps it visible and blank.
			if (desc.getDescContent() != null) {

				viewHolder.contentTv.setText(desc.getDescContent());
				viewHolder.contentTv.setVisibility(View.VISIBLE);
				System.out.println("====:" + desc.getDescContent());
			} else {
				viewHolder.contentTv.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		private ImageView picImage;
		private TextView contentTv;
	}

	/**
	 * Tags the view with its URL, sets any cached drawable or else the fallback resource at once,
	 * and on a later load updates both the list view's child tagged with that URL and this
	 * ImageView. Exceptions are printed and swallowed.
	 */
	private void loadImage(final ImageView imageView, final String url, final int id) {
		try {
			imageView.setTag(url);
			Drawable cacheImage = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				// 请参见实现：如果第一次加载url时下面方法会执行
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(url);
					if (imageViewByTag != null) {
						if (imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						} else {
							imageViewByTag.setImageResource(id);
						}
					}
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					} else {
						imageView.setImageResource(id);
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
}
