/*
 * Shows a swipeable, full-screen series of images from a list of URL strings passed in the
 * launching Intent, opening at a given index. The user can optionally delete images from that
 * list. The adapter builds one ImageDetailFragment per URL and reads imageList directly, so
 * removing an entry and notifying the adapter changes the pages. The page-change listener keeps
 * flag on the selected page, and the delete button removes that entry. The back button returns the
 * shortened list as the result only if something was deleted. An isShow extra of true hides the
 * delete button.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.util.ArrayList;

/** 大图查看Activity */
public class ImagePagerActivity extends FragmentActivity {
	/**
	 * URL strings taken from the Intent extras. The adapter and the delete handler both work on
	 * this same list object.
	 */
	private ArrayList<String> imageList;
	//保存返回值所用的key
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	private LinearLayout backLv;
	private ImagePagerAdapter mAdapter;
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Written only by onPageSelected, so it holds the index the delete button removes.
	 */
	private int flag;//记录当前显示图片的为第几张
	//标题右边的删除按钮
	private TextView titleRight;
	//判断图片列表是否发生改变
	private boolean isChange = false;
	private TextView title_text;
	//为true时隐藏删除按钮
	private boolean isShow = false;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		Bundle bd = getIntent().getExtras();
		Log.e("", "bd ===="+bd);
		// Falls back to 0 when the caller passes no index.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		Log.e("", "pagerPosition ===="+pagerPosition);
		if (bd !=null) {
			isShow = bd.getBoolean("isShow");
		}
		imageList = (ArrayList<String>) bd.get(EXTRA_IMAGE_URLS);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		indicator = (TextView)findViewById(R.id.indicator);
		// Initial text is page 1 of the adapter count, for example 1 and 3 for three URLs
		// formatted through the viewpager_indicator resource.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1,
						mPager.getAdapter().getCount());
				indicator.setText(text);
				flag = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A position saved before recreation takes precedence over the Intent index, so the viewer
		// returns to the page the user had reached.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		//设置当前显示第几张图片
		mPager.setCurrentItem(pagerPosition);
		backLv = (LinearLayout)findViewById(R.id.back);
		backLv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result is set only after a deletion. Otherwise finish() leaves Android's
				// default cancelled result and the caller keeps its own list.
				if (isChange) {
					Intent i = new Intent();
					i.putExtra(EXTRA_IMAGE_URLS, imageList);
					setResult(RESULT_OK, i);
				}
				finish();
			}
		});
		titleRight = (TextView)findViewById(R.id.title_right);
		if (!isShow) {
			titleRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refuses to delete the only remaining image, so the list never becomes empty.
					if (imageList.size()<=1) {
						Utils.toast(ImagePagerActivity.this, "最后一张图片", Toast.LENGTH_SHORT);
					}else {
						// Example: with three images and flag 0, the first URL is removed and the
						// indicator reads 1 of 2.
						imageList.remove(flag);
						CharSequence text = getString(R.string.viewpager_indicator, flag+1,imageList.size());
						indicator.setText(text);
						// Rebuilding works because getItemPosition reports every page as
						// POSITION_NONE.
						mAdapter.notifyDataSetChanged();
						isChange = true;
					}
				}
			});
		}else {
			title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText("返回");
			titleRight.setVisibility(View.GONE);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under STATE_POSITION so onCreate can restore the current page.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports zero pages when no list was supplied.
			return imageList == null ? 0 : imageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = imageList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

		@Override
		public int getItemPosition(Object object) {
			// 强制重建页面，使删除图片后刷新生效
			return PagerAdapter.POSITION_NONE;
		}
	}


}
