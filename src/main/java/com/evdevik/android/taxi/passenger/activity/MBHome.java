/*
 * Runs the coin-payment home screen: a title, the chosen shop city, four category tiles, the
 * user's coin balance and two advert carousels that advance on their own. onCreate binds views and
 * listeners, then refresh starts background tasks for adverts, categories and, when a shop is
 * logged in, the current shop, while onResume separately fetches account info. Each task posts its
 * result as a Message from a finally block to the Handler built on this activity. handleMessage
 * applies that result on the main thread and counts down pendingLoads to close the wait dialog.
 * After the advert load, initData builds the dot indicators, pager adapters and a Runnable that
 * steps both pagers every AD_DELAY_MILLIS.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ProductCategory;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.entity.ShopAdvert;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler created in onCreate routes every background
 * result to handleMessage.
 */
public class MBHome extends BaseActivity implements Constant, Handler.Callback {

    /**
     * Wait dialog shown during refresh; it is null when none is showing, and closeWaitDialog
     * checks this before dismissing.
     */
    ProgressDialog dialog = null;

    private Handler handler;

    /**
     * Message code for a finished advert load; handleMessage matches its value, 100, literally and
     * rebuilds the carousels.
     */
    private final int LOAD_SHOP_ADVERT_OK = 100;

    /**
     * Number of refresh tasks whose Message has not yet arrived; refresh sets it to 2 or 3, and
     * handleMessage decrements it and closes the wait dialog once it reaches zero.
     */
    private int pendingLoads = 0;

    /**
     * Code 101 carries the account JSON in the Message bundle under key result.
     */
    private final int LOAD_ACCOUNT_OK = 101;
    /**
     * Request code for the city picker, checked in onActivityResult.
     */
    private final int BACK_CHANGE_CITY = 102;

    /**
     * Index of the next big advert page; it is static, so every instance of this activity shares
     * it and it keeps its value across recreation.
     */
    private static int picflag = 0;

    private TextView tvTitle, rightTv;
    private LinearLayout backLayout;

    private ViewPager viewPager;
    private LinearLayout dotLayout;

    private ViewPager smallViewPager;
    private LinearLayout smallDotLayout;

    private LinearLayout loginLayout;
    private LinearLayout category1Layout, category2Layout, category3Layout, category4Layout, myCoinLayout;
    private TextView category1Tv, category2Tv, category3Tv, category4Tv, myCoinTv;

    /**
     * Interval between automatic carousel steps, in milliseconds.
     */
    private static final long AD_DELAY_MILLIS = 3000;
    private MyPagerAdapter myADAdapter;
    private SmallPagerAdapter smallAdAdapter;

    /**
     * Filled by GetDataTask on a background thread, then read by the tile click listeners and by
     * handleMessage once code 701 arrives.
     */
    private List<com.evdevik.android.taxi.passenger.entity.ProductCategory> list;

    /**
     * Adverts with adType 1 land here and feed the large pager; every other type goes to
     * smallAdvertList.
     */
    private List<ShopAdvert> bigAdvertList = new ArrayList<ShopAdvert>();

    private List<ShopAdvert> smallAdvertList = new ArrayList<ShopAdvert>();

    private static int smallPicFlay = 0;

    /**
     * Carousel step that reposts itself; it is kept in a field so initData and onDestroy can
     * remove it from the handler.
     */
    private Runnable nextPicAction;

    MyApp myApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler must exist before refresh, because the tasks started there post through it;
        // listeners are set only after findViews has filled the view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_home);
        myApp = (MyApp) getApplication();
        handler = new Handler(this);
        findViews();
        setListeners();
        initADListener();
        refresh();
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("喵币支付");
        rightTv = (TextView) findViewById(R.id.rightTv);
        // Names longer than four characters are cut, e.g. a six-character name ABCDEF shows as
        // ABCD...; a null city leaves the layout's own text.
        String shopCity = this.myApp.getCurShopCity();
        if (shopCity != null) {
            if (shopCity.length() > 4) {
                shopCity = shopCity.substring(0, 4) + "...";
            }
            rightTv.setText(shopCity);
        }
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        category1Tv = (TextView) findViewById(R.id.category1Tv);
        category2Tv = (TextView) findViewById(R.id.category2Tv);
        category3Tv = (TextView) findViewById(R.id.category3Tv);
        category4Tv = (TextView) findViewById(R.id.category4Tv);
        myCoinTv = (TextView) findViewById(R.id.myCoinTv);
        category1Layout = (LinearLayout) findViewById(R.id.category1Layout);
        category2Layout = (LinearLayout) findViewById(R.id.category2Layout);
        category3Layout = (LinearLayout) findViewById(R.id.category3Layout);
        category4Layout = (LinearLayout) findViewById(R.id.category4Layout);
        myCoinLayout = (LinearLayout) findViewById(R.id.myCoinLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        smallViewPager = (ViewPager) findViewById(R.id.smallViewPager);
        smallDotLayout = (LinearLayout) findViewById(R.id.small_dot_layout);
    }

    @Override
    protected void onResume() {
        // Account info is fetched on every resume, including the first one right after onCreate,
        // so the balance is reloaded each time the screen returns.
        super.onResume();
        GetAccountTask task = new GetAccountTask();
        task.execute();
        Passenger passenger = this.myApp.getCurPassenger();
        if (passenger != null) {
            if (!passenger.isVip()) {
                // The VIP dialog shows only for a logged-in non-VIP passenger while the app-wide
                // flag is set; clearing the flag right after stops it from reappearing on later
                // resumes.
                if (this.myApp.isShowMBIndexAdvert()) {
                    showDialogVip();
                    this.myApp.setShowMBIndexAdvert(false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // nextPicAction reposts itself every three seconds, so without this removal it would keep
        // running against this activity's pagers after destruction.
        if (nextPicAction != null) {
            handler.removeCallbacks(nextPicAction);
        }
        super.onDestroy();
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBchangeCity.class);
                // Started for a result so that onActivityResult can update the city label when the
                // picker returns.
                startActivityForResult(i, BACK_CHANGE_CITY);
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A logged-in shop goes to its own shop page; otherwise the shop login screen
                // opens.
                if (myApp.isShopLogin()) {
                    Intent i = new Intent(MBHome.this, MBmyShop.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MBHome.this, MBLogin.class);
                    startActivity(i);
                }
            }
        });
        category1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBCategory.class);
                // The category at list index 0 is attached only when the list has at least one
                // entry; otherwise MBCategory starts with no category extra. The other three tiles
                // use indices 1 to 3 the same way.
                if (list != null && list.size() > 0) {
                    ProductCategory category = list.get(0);
                    i.putExtra("category", category);
                }
                startActivity(i);
            }
        });
        category2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBCategory.class);
                if (list != null && list.size() > 1) {
                    ProductCategory category = list.get(1);
                    i.putExtra("category", category);
                }
                startActivity(i);
            }
        });
        category3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBCategory.class);
                if (list != null && list.size() > 2) {
                    ProductCategory category = list.get(2);
                    i.putExtra("category", category);
                }
                startActivity(i);
            }
        });
        category4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBCategory.class);
                if (list != null && list.size() > 3) {
                    ProductCategory category = list.get(3);
                    i.putExtra("category", category);
                }
                startActivity(i);
            }
        });
        myCoinLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MBHome.this, MBmyCoin.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the city picker triggers an update; the new city is read
        // from MyApp, not from the returned Intent, and is shortened as in findViews.
        if (requestCode == BACK_CHANGE_CITY && resultCode == RESULT_OK) {
            String shopCity = this.myApp.getCurShopCity();
            if (shopCity != null) {
                if (shopCity.length() > 4) {
                    shopCity = shopCity.substring(0, 4) + "...";
                }
                rightTv.setText(shopCity);
            }
        }
    }

    private void refresh() {
        // With no network, only a toast appears; no task starts and no wait dialog opens.
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
        } else {
            showWaitDialog("正在获取数据…");
            // The advert and category tasks always count, and the shop task adds a third only for
            // a logged-in shop, so with 3 pending the dialog closes on the third of their
            // messages.
            pendingLoads = 2;
            GetAdvertTask advertTask = new GetAdvertTask();
            advertTask.execute();
            GetDataTask task = new GetDataTask();
            task.execute();
            if (myApp.isShopLogin()) {
                pendingLoads++;
                GetShopTask shopTask = new GetShopTask();
                shopTask.execute();
            }
        }
    }

    protected void showWaitDialog(String title) {
        // The dialog is cancelable, and cancelling only dismisses it; the loads keep running and
        // their messages still decrement pendingLoads.
        dialog = ProgressDialog.show(this, null, title);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    protected void closeWaitDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the main thread, where the handler was created, and reads data the background tasks
     * stored before sending their message.
     */
    public boolean handleMessage(Message msg) {
        // Account messages carry arg1 = 1 and are left out because GetAccountTask starts from
        // onResume, not from refresh; every other message, including failure code 703, counts
        // toward closing the dialog.
        if (msg.arg1 != 1 && --pendingLoads <= 0) {
            closeWaitDialog();
        }
        switch (msg.what) {
            // Case 100 rebuilds the dots, the pagers and the rotation from the advert lists.
            case 100:
                initData();
                break;
            case 701:
                // Labels are chosen by category id 1 to 4, so the order the server returns does
                // not matter for them, and ids outside that range are skipped; the list is then
                // shared through MyApp.
                if (list != null && list.size() > 0) {
                    for (ProductCategory category : list) {
                        if (category.getId() == 1) {
                            category1Tv.setText(category.getName());
                        } else if (category.getId() == 2) {
                            category2Tv.setText(category.getName());
                        } else if (category.getId() == 3) {
                            category3Tv.setText(category.getName());
                        } else if (category.getId() == 4) {
                            category4Tv.setText(category.getName());
                        }
                    }
                    this.myApp.setMBCategorylist(list);
                }
                break;
            case 101:
                // Shows the mbCoin value followed by a unit suffix; a missing key leaves the old
                // text, and malformed JSON is only logged.
                if (msg.getData() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
                        if (jsonObj.has("mbCoin")) {
                            int totalMbCoin = jsonObj.getInt("mbCoin");
                            myCoinTv.setText(totalMbCoin + "个");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // GetShopTask sends 707 when the server has no data for the current shop, and this
            // case logs the shop out locally.
            case 707:
                myApp.shopLogout();
                break;
            // Other codes, such as 703, 4003 and 20010, change no view here.
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which is empty for a
        // plain Handler.
        return false;
    }

    private void initData() {
        // Removing the previous rotation first means a second advert load does not leave two
        // runnables running and doubling the step rate.
        if (nextPicAction != null) {
            handler.removeCallbacks(nextPicAction);
        }
        initDots();

        // 开始轮播
        nextPicAction = new Runnable() {
            @Override
            public void run() {
                if (bigAdvertList.size() > 0) {
                    // With 3 big adverts the pager shows 0, 1 and 2, and when picflag reaches 3 it
                    // wraps to 0; setCurrentItem fires onPageSelected, which writes the same
                    // position back before the increment.
                    if (picflag == bigAdvertList.size()) {
                        picflag = 0;
                    }
                    viewPager.setCurrentItem(picflag);                // 定时修改索引值
                    picflag++;
                }
                if (smallAdvertList.size() > 0) {
                    if (smallPicFlay == smallAdvertList.size()) {
                        smallPicFlay = 0;
                    }
                    smallViewPager.setCurrentItem(smallPicFlay);                // 定时修改索引值
                    smallPicFlay++;
                }
                handler.postDelayed(this, AD_DELAY_MILLIS); // 延迟3秒钟再执行
            }
        };

        handler.postDelayed(nextPicAction, AD_DELAY_MILLIS); // 延迟3秒钟再执行
        // Adapters are set after initDots, so updateIntroAndDot finds one dot per page to enable.
        myADAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myADAdapter);
        updateIntroAndDot();
        smallAdAdapter = new SmallPagerAdapter();
        smallViewPager.setAdapter(smallAdAdapter);
        updateIntroAndDotSmall();
    }

    // ViewPager的适配器
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count is read straight from bigAdvertList, which GetAdvertTask fills before
            // code 100 triggers initData.
            return bigAdvertList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches each page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(MBHome.this, R.layout.adapter_ad, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            int bigAdvertListSize = bigAdvertList.size();
            if (bigAdvertListSize > 0) {
                bigAdvertListSize = bigAdvertList.size();
            }
            String api_http_url = getResources().getString(R.string.api_http_url);
            // The image URL is the server base from resources plus the advert's picPath; Glide
            // caches it on disk and shows ic_stub until it loads.
            Glide.with(MBHome.this).load(api_http_url + bigAdvertList.get(position).getPicPath()).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub).crossFade()
                    .into(imageView);
            container.addView(view);
            // The advert is captured for each page, so a click opens that advert's shop, passing
            // the shop id as a String along with its product category.
            final ShopAdvert shopAdvert = bigAdvertList.get(position);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MBHome.this, MBshopDetail.class);
                    i.putExtra("shopId", "" + shopAdvert.getShopId());
                    i.putExtra("category", shopAdvert.getProductCategory());
                    startActivity(i);
                }

            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    // ViewPager的适配器
    class SmallPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Mirrors MyPagerAdapter for smallAdvertList, which holds the adverts whose adType is
            // not 1.
            return smallAdvertList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(MBHome.this, R.layout.adapter_ad, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            int smallAdvertListSize = smallAdvertList.size();
            if (smallAdvertListSize > 0) {
                smallAdvertListSize = smallAdvertList.size();
            }
            String api_http_url = getResources().getString(R.string.api_http_url);
            Glide.with(MBHome.this).load(api_http_url + smallAdvertList.get(position).getPicPath()).fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_stub).crossFade()
                    .into(imageView);
            container.addView(view);
            final ShopAdvert shopAdvert = smallAdvertList.get(position);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MBHome.this, MBshopDetail.class);
                    i.putExtra("shopId", "" + shopAdvert.getShopId());
                    i.putExtra("category", shopAdvert.getProductCategory());
                    startActivity(i);
                }

            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * Keeps the dots and the rotation indices in step with the pagers, whether a page changes by
     * swipe or by the timer.
     */
    private void initADListener() {
        // 小圆点要随着图片的切换而切换状态
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 页面切换后被调用 position表示新的页面的位置
                updateIntroAndDot(); // 修改小圆点的背景
                // Storing the selected position makes the timer continue from a page the user
                // swiped to, not from its own count.
                picflag = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        smallViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 页面切换后被调用 position表示新的页面的位置
                updateIntroAndDotSmall(); // 修改小圆点的背景
                smallPicFlay = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 修改小圆点的背景
     */
    private void updateIntroAndDot() {
        // The default of 1 avoids a modulo by zero when there are no adverts; then currentPage is
        // 0 and the loop finds no dots. With 3 adverts and item 2, 2 % 3 = 2 enables the third
        // dot.
        int bigAdvertListSize = 1;
        if (bigAdvertList.size() > 0) {
            bigAdvertListSize = bigAdvertList.size();
        }
        int currentPage = viewPager.getCurrentItem() % bigAdvertListSize; // 获取当前的页面的位置
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            View dot = dotLayout.getChildAt(i);
            // 设置是否可用，激活该条目，那么它背景修改成另外一种指定的背景图
            dot.setEnabled(i == currentPage);
        }
    }

    /**
     * 修改小圆点的背景
     */
    private void updateIntroAndDotSmall() {
        // Same calculation as updateIntroAndDot, applied to the small pager and its dots.
        int smallAdvertListSize = 1;
        if (smallAdvertList.size() > 0) {
            smallAdvertListSize = smallAdvertList.size();
        }

        int currentPage = smallViewPager.getCurrentItem() % smallAdvertListSize; // 获取当前的页面的位置
        for (int i = 0; i < smallDotLayout.getChildCount(); i++) {
            View dot = smallDotLayout.getChildAt(i);
            // 设置是否可用，激活该条目，那么它背景修改成另外一种指定的背景图
            dot.setEnabled(i == currentPage);
        }
    }

    private void initDots() {
        // Clearing first means a repeated advert load replaces the dots instead of adding more.
        dotLayout.removeAllViews();
        smallDotLayout.removeAllViews();
        for (int i = 0; i < bigAdvertList.size(); i++) {
            View view = new View(this);
            // Large dots are 17 by 17 pixels and small ones 14 by 14, and each dot after the first
            // gets a 10-pixel left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(17, 17);
            if (i != 0)
                params.leftMargin = 10;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot); // 修改view的背景为selector_dot.xml定义的背景
            dotLayout.addView(view);
        }
        for (int i = 0; i < smallAdvertList.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
            if (i != 0)
                params.leftMargin = 10;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot); // 修改view的背景为selector_dot.xml定义的背景
            smallDotLayout.addView(view);
        }
    }

    private class GetAccountTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        /**
         * With no current passenger this returns before any message is sent; that is harmless
         * because account messages never count toward pendingLoads.
         */
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            if (passenger == null) {
                return null;
            }
            String url = getResources().getString(R.string.api_http_url);
            url += "/taxi_passenger/getAccountInfo.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
                    + passenger.getPassword();
            // 只记录地址，不记录带密码的参数
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            msg.what = 703;
            // arg1 = 1 keeps this message out of the pendingLoads count.
            msg.arg1 = 1;
            try {
                String responseText = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text------------:" + responseText);
                responseText = responseText.trim();
                // forbidden and error both map to 4003 and login_error maps to 20010; any other
                // text is passed as JSON under key result with code 101, while an exception leaves
                // 703.
                if (responseText.equals("forbidden")) {
                    msg.what = 4003;
                } else if (responseText.equals("login_error")) {
                    msg.what = 20010;
                } else if (responseText.equals("error")) {
                    msg.what = 4003;
                } else {
                    Bundle b = new Bundle();
                    b.putString("result", responseText);
                    msg.setData(b);
                    msg.what = LOAD_ACCOUNT_OK;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The client is shut down and the message is posted whether or not the request
                // succeeded.
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }
            return null;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            // The list is created only once, and each load appends its categories to it.
            if (list == null) {
                list = new ArrayList<ProductCategory>();
            }
            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            url += "/app/miaobi/getProductCategoryList.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
                    + passenger.getPassword();
            // 只记录地址，不记录带密码的参数
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            msg.what = 703;
            try {
                String responseText = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + responseText);
                if (responseText != null) {
                    responseText = responseText.trim();
                    if (!responseText.equals("error")) {
                        if (responseText.equals("no_data")) {
                            msg.what = 701;
                        } else if (!responseText.equals("")) {
                            JSONArray array = new JSONArray(responseText);
                            if (array != null && array.length() > 0) {
                                for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.opt(i);
                                    ProductCategory category = new ProductCategory(obj);
                                    list.add(category);
                                }
                            }
                        }
                    }
                    // Any non-null response, including error, no_data and an empty body, ends as
                    // 701; only an exception thrown earlier, such as a network or JSON failure,
                    // leaves 703.
                    msg.what = 701;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }
            return null;
        }

        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
        }
    }

    private class GetAdvertTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            url += "/app/miaobi/getShopAdvertList.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
                    + passenger.getPassword();
            // 只记录地址，不记录带密码的参数
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            msg.what = 703;
            try {
                String responseText = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + responseText);
                if (responseText != null) {
                    responseText = responseText.trim();
                    if (!responseText.equals("error")) {
                        if (responseText.equals("no_data")) {
                            msg.what = 701;
                        } else if (!responseText.equals("")) {
                            JSONArray array = new JSONArray(responseText);
                            if (array != null && array.length() > 0) {
                                for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.opt(i);
                                    ShopAdvert shopAdvert = new ShopAdvert(obj);
                                    // adType 1 selects the large carousel; any other value selects
                                    // the small one.
                                    if (shopAdvert.getAdType() == 1) {
                                        bigAdvertList.add(shopAdvert);
                                    } else {
                                        smallAdvertList.add(shopAdvert);
                                    }
                                }
                                // The small list is also published to MyApp, but only when the
                                // server returned at least one advert.
                                myApp.setSmallAdvertList(smallAdvertList);
                            }
                        }
                    }
                    // Any non-null response ends as 100, so initData runs even for error or
                    // no_data and shows whatever the lists already hold.
                    msg.what = LOAD_SHOP_ADVERT_OK;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }
            return null;
        }

        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
        }
    }

    private class GetShopTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            // Reloads the logged-in shop using the id of the shop MyApp already holds, and stores
            // the fresh copy back there.
            Shop curShop = myApp.getCurShop();
            url += "/app/miaobi/getShop.faces?phoneNum=" + passenger.getPhoneNum() + "&password="
                    + passenger.getPassword() + "&shopId=" + curShop.getId();
            // 只记录地址，不记录带密码的参数
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            msg.what = 703;
            try {
                String responseText = httpclient.execute(request, new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:" + responseText);
                if (responseText != null) {
                    responseText = responseText.trim();
                    try {
                        JSONObject obj = new JSONObject(responseText);
                        // A missing Result key throws a JSONException, which the catch below turns
                        // into 703.
                        String result = obj.getString("Result");
                        // error keeps 703 and no_data sends 707, which logs the shop out; a shop
                        // object replaces the current shop while the code stays 703, so
                        // handleMessage only counts it.
                        if (result.equals("error")) {
                            msg.what = 703;
                        } else if (result.equals("no_data")) {
                            msg.what = 707;
                        } else if (obj.has("shop")) {
                            JSONObject shopJson = obj.getJSONObject("shop");
                            Shop shop = new Shop(shopJson);
                            myApp.setCurShop(shop);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 703;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }
            return null;
        }

        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
        }
    }

    private void showDialogVip() {
        // The custom layout is set on the window after show(), and setCancelable(false) means only
        // the close image or the join button can dismiss it; the button also opens
        // ApplyVipActivity.
        final AlertDialog dlg = new AlertDialog.Builder(MBHome.this).create();
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_web_layout);
        RelativeLayout vipBgLayout = (RelativeLayout) window.findViewById(R.id.vipBgLayout);
        vipBgLayout.setBackgroundResource(R.drawable.mb_vip_bg);
        ImageView closeImg = (ImageView) window.findViewById(R.id.closeImg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        Button joinVipBtn = (Button) window.findViewById(R.id.joinVipBtn);
        joinVipBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                Intent i = new Intent(MBHome.this, ApplyVipActivity.class);
                startActivity(i);
            }
        });

    }

}
