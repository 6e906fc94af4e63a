/*
 * Shows the current passenger's shop orders as a paged list with pull-to-refresh and automatic
 * load-more. onCreate wires the views and starts the first fetch. refresh checks the network,
 * shows a wait dialog and runs GetDataTask, which posts to the server off the main thread, parses
 * one page into tempShopOrderList and sends a result code to handler. handleMessage then, on the
 * main thread, closes the dialog, appends the page or rolls back the page counter, and calls
 * processData to toggle the list or empty view and clear the isRefreshing and isLoadingMore flags.
 * The adapter draws each order with its star score or a button that opens the scoring screen, and
 * an OK return from that screen reloads from page one.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;
import com.evdevik.android.taxi.passenger.entity.PageList;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ShopOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so background results land in handleMessage on the main
 * thread, and as the pull-down list's listener for refresh and load-more gestures.
 */
public class MBshopOrderList extends BaseActivity implements Constant, Handler.Callback,
        PullDownListView.OnRefreshListioner
{
    private TextView tvTitle;
    private TextView curAddrTv;
    private LinearLayout backLayout;
    private PullDownListView listView;
    private ListView mListView;
    private LinearLayout nonContentLayout;
    private View moreView;      //设置查看更多
    private Button moreBtn;     //更多按钮
    private ProgressBar morePb; //更多进度条
    private LinearLayout selectSortLayout;
    private LinearLayout sortBgLayout;

    MyApp myApp;
    ProgressDialog dialog = null;
    private Handler handler;

    /**
     * Rows shown by the adapter; each successful load appends one page, and only gotoFirstPage
     * clears it.
     */
    private List<ShopOrder> shopOrderList;
    /**
     * Holds just the page parsed by the latest GetDataTask; handleMessage copies it into
     * shopOrderList only for code 701.
     */
    private List<ShopOrder> tempShopOrderList;
    private ShopOrderAdapter shopOrderAdapter;
    /**
     * Tracks the requested page and page size; curPage is raised before a load-more request and
     * lowered again if that request fails, so the same page is asked for next time.
     */
    private PageList pageList;
    //是否正在刷新的标志
    private boolean isRefreshing = false;
    //是否正在加载更多
    private boolean isLoadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_shop_order_list);
        myApp = (MyApp) getApplication();
        // Created on the main thread with this activity as callback, so messages sent from
        // GetDataTask's worker thread are handled on the UI thread.
        handler = new Handler(this);
        findViews();

        setListeners();

        // The lists and adapter must exist before refresh(), because processData and handleMessage
        // touch them as soon as the first result arrives.
        shopOrderList = new ArrayList<ShopOrder>();
        tempShopOrderList = new ArrayList<ShopOrder>();
        shopOrderAdapter = new ShopOrderAdapter();
        mListView.setAdapter(shopOrderAdapter);

        // First fetch, with neither isRefreshing nor isLoadingMore set, so processData makes no
        // completion call on the pull-down view for it.
        refresh();
    }

    private void findViews()
    {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("历史消费");

        backLayout = (LinearLayout) findViewById(R.id.backLayout);

        listView = (PullDownListView) findViewById(R.id.listView);
        listView.setRefreshListioner(this);
        // The pull-down view wraps an inner ListView; the adapter and item listener go on this
        // inner list.
        mListView = listView.mListView;
        listView.setAutoLoadMore(true);
        nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
        moreView = getLayoutInflater().inflate(R.layout.more_data, null);
        moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
        morePb = (ProgressBar) moreView.findViewById(R.id.morePb);

        // The page size comes from a string resource, which must hold a plain integer or parseInt
        // throws NumberFormatException and onCreate fails.
        String rowPerPageStr = getResources().getString(R.string.row_per_page);
        pageList = new PageList(Integer.parseInt(rowPerPageStr));
    }

    /**
     * Brings the screen in line with shopOrderList after a load attempt: shows the list when it
     * has rows and the empty layout otherwise, tells the pull-down view that a pending refresh or
     * load-more is done, clears both flags and redraws. The offline branch of refresh and each
     * handled code in handleMessage end here.
     */
    public void processData()
    {
        if (shopOrderList != null && shopOrderList.size() > 0)
        {
            mListView.setVisibility(View.VISIBLE);
            // 注册一个监听器，当用户点击了listview当中的item的时候，就会触发该监听器
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
                {
                    //点击事件
                }
            });
            listView.setVisibility(View.VISIBLE);
            nonContentLayout.setVisibility(View.GONE);

        }
        else
        {
            listView.setVisibility(View.GONE);
            nonContentLayout.setVisibility(View.VISIBLE);
        }

        // The completion calls must come before the flags are cleared, since the flags decide
        // which calls to make.
        if (isRefreshing)
        {
            listView.onRefreshComplete();
        }

        if (isLoadingMore)
        {
            listView.onLoadMoreComplete();
        }

        isRefreshing = false;
        isLoadingMore = false;
        shopOrderAdapter.notifyDataSetChanged();
    }

    private void setListeners()
    {
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Starts fetching page pageList.getCurPage(). With no network it shows a toast and ends at
     * once through processData, first undoing the increment made by onLoadMore; for example at
     * page 2, onLoadMore sets 3 and going offline sets it back to 2.
     */
    private void refresh()
    {
        if (!myApp.isNetworkAvailable())
        {
            myApp.displayToast(getResources().getString(R.string.no_network));
            if (isLoadingMore)
            {
                pageList.setCurPage(pageList.getCurPage() - 1);
            }
            processData();
            return;
        }

        // The dialog is closed in handleMessage, which runs for the message the task sends in
        // every case.
        showWaitDialog("正在获取数据…");
        new GetDataTask().execute();
    }


    /**
     * 显示Progress
     *
     * @param message
     */
    protected void showWaitDialog(String message)
    {
        // Cancelable, so Back dismisses it; the request itself keeps running and its result is
        // still handled.
        dialog = ProgressDialog.show(this, null, message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * 关闭waitDialog
     */
    protected void closeWaitDialog()
    {
        // Clearing the field makes later calls do nothing when no dialog is open.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 向主线程发送消息
     *
     * @param what 消息标识符
     */
    private void sendMsg(int what)
    {
        // Wraps a bare code in a Message for handler, so handleMessage receives it on the main
        // thread.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Closed first, whatever the code, so no result leaves the wait dialog open.
        closeWaitDialog();

        switch (msg.what)
        {
            // Sent when the server's Result is no_data: nothing is appended and shopOrderList
            // keeps its rows.
            case 708:
                myApp.displayToast("没有更多了");
                processData();
                break;
            // Appending rather than replacing is what makes load-more grow the list; gotoFirstPage
            // empties it beforehand for a refresh.
            case 701:
                shopOrderList.addAll(tempShopOrderList);
                processData();
                break;
            // GetDataTask leaves 703 in place for network errors, parse errors, a Result of error
            // and a reply without shopOrderList. A failed load-more drops curPage back by one.
            case 703:
                if (isLoadingMore)
                {
                    pageList.setCurPage(pageList.getCurPage() - 1);
                }
                myApp.displayToast("获取数据失败");
                processData();
                break;
            default:
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    /**
     * Request code that ties the scoring screen's result to onActivityResult.
     */
    private final int BACK_PASSENGER_SCORE = 1;
    private void goPassengerScore(ShopOrder shopOrder)
    {
        Intent i = new Intent(this, MBpassengerScore.class);
        // putExtra needs ShopOrder to be Serializable or Parcelable for the extra to be stored.
        i.putExtra("shopOrder", shopOrder);
        startActivityForResult(i, BACK_PASSENGER_SCORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case BACK_PASSENGER_SCORE:
                // Only a RESULT_OK return reloads from page one, so the new score appears; any
                // other result leaves the list as it was.
                if (resultCode == RESULT_OK)
                {
                    System.out.println("========return refresh()=======");
                    gotoFirstPage();
                }
                break;
        }
    }

    /**
     * Clears the rows and redraws at once so old orders vanish, then reloads page 1 with
     * isRefreshing set, which makes onLoadMore refuse and processData call onRefreshComplete.
     */
    private void gotoFirstPage()
    {
        shopOrderList.clear();
        shopOrderAdapter.notifyDataSetChanged();
        pageList.setCurPage(1);
        isRefreshing = true;
        refresh();
    }

    @Override
    public void onRefresh()
    {
        //正在加载更多时，刷新请求不生效
        if (isLoadingMore)
        {
            // A refresh during a load-more is refused so the two requests cannot mix their pages;
            // the pull-down header is still released.
            myApp.displayToast("正在加载更多数据，请稍候刷新…");
            listView.onRefreshComplete();
        }
        else
        {
            gotoFirstPage();
        }
    }

    @Override
    public void onLoadMore()
    {
        //当前页面正在刷新时，新请求不生效
        if (isRefreshing)
        {
            myApp.displayToast("正在刷新，请稍候加载更多数据…");
            listView.onLoadMoreComplete();
        }
        else
        {
            // The page is advanced before fetching; refresh or handleMessage lowers it again on
            // failure. Example: curPage 1 becomes 2, and a 703 result sets it back to 1.
            pageList.setCurPage(pageList.getCurPage() + 1);
            isLoadingMore = true;
            refresh();
        }
    }

    /**
     * Fetches one page on a worker thread and always reports through handler in finally, so the
     * main thread hears back on success, no_data, error and exceptions alike. Every return is null
     * and onPostExecute does nothing with it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>
    {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params)
        {
            HttpClient httpclient = new DefaultHttpClient();

            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            // The query carries the phone number, password, current page and page size; pageList
            // is read here on the worker thread.
            url += "/app/miaobi/getShopOrderList.faces?phoneNum=" + passenger.getPhoneNum();
            url += "&password=" + passenger.getPassword();
            url += "&curPage=" + pageList.getCurPage() + "&pageSize=" + pageList.getRowPerPage();

            // 日志中隐藏密码
            Log.d("TAXI_PASSENGER", "url:" + url.replace("&password=" + passenger.getPassword(), "&password=***"));

            HttpPost request = Utils.formPost(url);

            Message msg = new Message();
            // Starts as 703, so any path that does not reach a recognised reply reports failure.
            msg.what = 703;
            try
            {
                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
                // for status codes of 300 or more, which the first catch handles.
                String responseText = httpclient.execute(request, responseHandler);

                Log.d("TAXI_PASSENGER", "response text:" + responseText);

                if (responseText != null)
                {
                    responseText = responseText.trim();
                    JSONObject jsonObj = new JSONObject(responseText);

                    // getString throws if Result is absent, and the general catch then leaves the
                    // 703 code.
                    String result = jsonObj.getString("Result");

                    if (result.equals("error"))
                    {
                        // Returning here still runs finally, which sends the unchanged 703.
                        return null;
                    }
                    else if (result.equals("no_data"))
                    {
                        msg.what = 708;
                    }
                    else
                    {
                        // A reply that is neither error nor no_data but has no shopOrderList key
                        // also keeps 703.
                        if (jsonObj.has("shopOrderList"))
                        {
                            JSONArray array = jsonObj.getJSONArray("shopOrderList");

                            // Cleared before parsing so only this page is appended; an empty array
                            // still yields 701 and appends nothing.
                            tempShopOrderList.clear();
                            if (array != null && array.length() > 0)
                            {
                                for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++)
                                {
                                    // A non-object element makes the cast throw; the general catch
                                    // then reports 703, and rows parsed so far stay in
                                    // tempShopOrderList without being appended.
                                    JSONObject obj = (JSONObject) array.opt(i);
                                    ShopOrder shopOrder = new ShopOrder(obj);
                                    tempShopOrderList.add(shopOrder);
                                }
                            }
                            msg.what = 701;
                        }
                    }
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                // Closes the client's connections and reports the code whatever happened;
                // sendMessage runs even after a catch has returned.
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result)
        {
            super.onPostExecute(result);
        }
    }


    /**
     * Counts and binds straight from shopOrderList; getItem returns null and getItemId returns 0
     * for every position.
     */
    public class ShopOrderAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return shopOrderList.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, sparing repeated
            // findViewById calls.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MBshopOrderList.this).inflate(R.layout.view_shop_order,
                        null);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
                holder.waitScoreTv = (TextView) convertView.findViewById(R.id.waitScoreTv);
                holder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
                holder.totalPriceTv = (TextView) convertView.findViewById(R.id.totalPriceTv);
                holder.coinTv = (TextView) convertView.findViewById(R.id.coinTv);

                holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.scoreLayout);
                holder.star1Image = (ImageView) convertView.findViewById(R.id.star1Image);
                holder.star2Image = (ImageView) convertView.findViewById(R.id.star2Image);
                holder.star3Image = (ImageView) convertView.findViewById(R.id.star3Image);
                holder.star4Image = (ImageView) convertView.findViewById(R.id.star4Image);
                holder.star5Image = (ImageView) convertView.findViewById(R.id.star5Image);
                holder.passengerScoreBtn = (Button) convertView.findViewById(R.id.passengerScoreBtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final ShopOrder shopOrder = shopOrderList.get(position);
            holder.nameTxt.setText(shopOrder.getShop().getName());
            holder.createTimeTv.setText(shopOrder.getCreateTimeStr());
            holder.totalPriceTv.setText("￥" + shopOrder.getTotalPay());
            holder.coinTv.setText("￥" + shopOrder.getMbCoinPay());

            // A null or non-positive score counts as unscored: stars hidden, waiting text and
            // score button shown. Each visibility is set in both branches because a recycled row
            // keeps the previous order's state.
            if (shopOrder.getPassengerScore() == null || shopOrder.getPassengerScore() <= 0)
            {
                holder.scoreLayout.setVisibility(View.GONE);
                holder.waitScoreTv.setVisibility(View.VISIBLE);
                holder.passengerScoreBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.waitScoreTv.setVisibility(View.GONE);
                holder.passengerScoreBtn.setVisibility(View.GONE);

                if (shopOrder.getPassengerScore() == 0)
                {
                    holder.star1Image.setImageResource(R.drawable.star_noselect);
                    holder.star2Image.setImageResource(R.drawable.star_noselect);
                    holder.star3Image.setImageResource(R.drawable.star_noselect);
                    holder.star4Image.setImageResource(R.drawable.star_noselect);
                    holder.star5Image.setImageResource(R.drawable.star_noselect);
                }
                else if (shopOrder.getPassengerScore() == 1)
                {
                    holder.star1Image.setImageResource(R.drawable.star_select);
                    holder.star2Image.setImageResource(R.drawable.star_noselect);
                    holder.star3Image.setImageResource(R.drawable.star_noselect);
                    holder.star4Image.setImageResource(R.drawable.star_noselect);
                    holder.star5Image.setImageResource(R.drawable.star_noselect);
                }
                else if (shopOrder.getPassengerScore() == 2)
                {
                    holder.star1Image.setImageResource(R.drawable.star_select);
                    holder.star2Image.setImageResource(R.drawable.star_select);
                    holder.star3Image.setImageResource(R.drawable.star_noselect);
                    holder.star4Image.setImageResource(R.drawable.star_noselect);
                    holder.star5Image.setImageResource(R.drawable.star_noselect);
                }
                else if (shopOrder.getPassengerScore() == 3)
                {
                    holder.star1Image.setImageResource(R.drawable.star_select);
                    holder.star2Image.setImageResource(R.drawable.star_select);
                    holder.star3Image.setImageResource(R.drawable.star_select);
                    holder.star4Image.setImageResource(R.drawable.star_noselect);
                    holder.star5Image.setImageResource(R.drawable.star_noselect);
                }
                else if (shopOrder.getPassengerScore() == 4)
                {
                    holder.star1Image.setImageResource(R.drawable.star_select);
                    holder.star2Image.setImageResource(R.drawable.star_select);
                    holder.star3Image.setImageResource(R.drawable.star_select);
                    holder.star4Image.setImageResource(R.drawable.star_select);
                    holder.star5Image.setImageResource(R.drawable.star_noselect);
                }
                else if (shopOrder.getPassengerScore() == 5)
                {
                    holder.star1Image.setImageResource(R.drawable.star_select);
                    holder.star2Image.setImageResource(R.drawable.star_select);
                    holder.star3Image.setImageResource(R.drawable.star_select);
                    holder.star4Image.setImageResource(R.drawable.star_select);
                    holder.star5Image.setImageResource(R.drawable.star_select);
                }
            }
            
            // Set on each bind so the button on a recycled row scores the order now shown; it
            // stays set even while the button is hidden.
            holder.passengerScoreBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goPassengerScore(shopOrder);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views; being static, it keeps no reference to the activity.
     */
    static class ViewHolder
    {
        TextView nameTxt;
        TextView waitScoreTv;
        TextView createTimeTv;
        TextView totalPriceTv;
        TextView coinTv;

        LinearLayout scoreLayout;
        ImageView star1Image;
        ImageView star2Image;
        ImageView star3Image;
        ImageView star4Image;
        ImageView star5Image;
        Button passengerScoreBtn;
    }

}
