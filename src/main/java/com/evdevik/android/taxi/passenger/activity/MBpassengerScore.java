/*
 * Lets a passenger rate a shop order from one to five stars and submit the rating to the server.
 * The order and an optional picture path arrive as intent extras; when no path is given,
 * GetDataTask fetches it. Both background tasks report by sending a Message to a Handler bound to
 * this activity, and handleMessage closes the wait dialog, then acts on the message code. The star
 * handlers set score, which SavePassengerScoreTask reads when it posts. GetDataTask writes
 * firstPicPath, which the handler then loads with Glide. A successful save returns RESULT_OK to
 * the caller and finishes.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.entity.ShopDescription;
import com.evdevik.android.taxi.passenger.entity.ShopOrder;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：喵币乘客评价商家。
 */
public class MBpassengerScore extends BaseActivity implements Constant, Handler.Callback{
    /**
     * Application object cast once in onCreate; it supplies the network check, the toasts and the
     * current passenger whose phone number and password both tasks send.
     */
    MyApp myApp;
    /**
     * Holds the dialog last shown by showWaitDialog; closeWaitDialog dismisses it and sets it back
     * to null.
     */
    ProgressDialog dialog = null;

    private TextView tvTitle;//标题
    private LinearLayout backLayout;//顶部返回

    private TextView shopNameTv,scoreTv;//商家名字、分数
    private ImageView star1,star2,star3,star4,star5,picPathImage;
    private Button submitBtn;

    /**
     * Created in onCreate on the main thread with this activity as callback, so messages sent from
     * the background tasks are handled on the UI thread.
     */
    private Handler handler;

    /**
     * Message codes; the tasks also send 202, 701 and 703, which handleMessage treats as described
     * there.
     */
    private final int SAVE_ORDER_OK = 1;
    private final int LOAD_PIC_OK = 2;

    /**
     * Order being rated, from the "shopOrder" extra; its shop gives the displayed name and the id
     * for the picture lookup, and its own id is sent on submit.
     */
    private ShopOrder shopOrder;
    /**
     * score is the chosen star count as text, "0" until a star is tapped; firstPicPath is a
     * relative path appended to the api_http_url resource.
     */
    private String firstPicPath,score = "0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_passenger_score);
        myApp = (MyApp) this.getApplication();//得到全局application容器
        handler = new Handler(this);
        //获取数据
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            shopOrder = (ShopOrder)bundle.getSerializable("shopOrder");
            firstPicPath = bundle.getString("firstPicPath");
        }
        this.findViews();//获取资源
        this.setListeners();//设置监听
        // The picture is fetched only when the caller passed no path, since findViews has already
        // started loading a given one.
        if(firstPicPath == null && shopOrder.getShop()!=null){
            refresh();
        }
    }

    /**
     * 描述：resume
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 描述：使资源 与 变量 挂钩
     */
    private void findViews() {
        tvTitle = (TextView)findViewById(R.id.title);
        tvTitle.setText("评价");

        backLayout = (LinearLayout) findViewById(R.id.backLayout);

        shopNameTv = (TextView)findViewById(R.id.shopNameTv);
        scoreTv = (TextView)findViewById(R.id.scoreTv);

        submitBtn = (Button)findViewById(R.id.submitBtn);

        picPathImage = (ImageView)findViewById(R.id.picPathImage);
        star1 = (ImageView)findViewById(R.id.star1);
        star2 = (ImageView)findViewById(R.id.star2);
        star3 = (ImageView)findViewById(R.id.star3);
        star4 = (ImageView)findViewById(R.id.star4);
        star5 = (ImageView)findViewById(R.id.star5);

        if(shopOrder != null) {
            shopNameTv.setText(shopOrder.getShop().getName());
        }
        // A path from the intent is loaded at once; a fetched path is loaded later by the same
        // Glide chain in the LOAD_PIC_OK case.
        if(firstPicPath!=null){
            String urlStr = this.getResources().getString(R.string.api_http_url);
            Glide.with(this).load(urlStr + firstPicPath)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_stub)
                    .crossFade()
                    .into(picPathImage);
        }
    }

    /**
     * 描述：设置监听
     */
    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {//后退
            @Override
            public void onClick(View v) {
                MBpassengerScore.this.finish();
            }
        });
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star handler sets score to its own position, marks stars up to that
                // position selected and the rest unselected; tapping star 3 shows "3分" with stars
                // 1 to 3 lit.
                score = "1";
                scoreTv.setText(score + "分");
                star1.setImageResource(R.drawable.star_select);
                star2.setImageResource(R.drawable.star_noselect);
                star3.setImageResource(R.drawable.star_noselect);
                star4.setImageResource(R.drawable.star_noselect);
                star5.setImageResource(R.drawable.star_noselect);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = "2";
                scoreTv.setText(score + "分");
                star1.setImageResource(R.drawable.star_select);
                star2.setImageResource(R.drawable.star_select);
                star3.setImageResource(R.drawable.star_noselect);
                star4.setImageResource(R.drawable.star_noselect);
                star5.setImageResource(R.drawable.star_noselect);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = "3";
                scoreTv.setText(score + "分");
                star1.setImageResource(R.drawable.star_select);
                star2.setImageResource(R.drawable.star_select);
                star3.setImageResource(R.drawable.star_select);
                star4.setImageResource(R.drawable.star_noselect);
                star5.setImageResource(R.drawable.star_noselect);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = "4";
                scoreTv.setText(score + "分");
                star1.setImageResource(R.drawable.star_select);
                star2.setImageResource(R.drawable.star_select);
                star3.setImageResource(R.drawable.star_select);
                star4.setImageResource(R.drawable.star_select);
                star5.setImageResource(R.drawable.star_noselect);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = "5";
                scoreTv.setText(score + "分");
                star1.setImageResource(R.drawable.star_select);
                star2.setImageResource(R.drawable.star_select);
                star3.setImageResource(R.drawable.star_select);
                star4.setImageResource(R.drawable.star_select);
                star5.setImageResource(R.drawable.star_select);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" is the starting value, so submitting needs at least one star tap.
                if(score.equals("0")){
                    myApp.displayToast("请至少选择一颗星");
                }else{
                    showWaitDialog("正在处理…");
                    // The task reads score on its background thread, so it sends the value current
                    // when it runs.
                    new SavePassengerScoreTask().execute();
                }
            }
        });
    }

    /**
     * 描述：activity跳转回来之后运行
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    }

    /**
     * 描述：获取商家首图
     */
    private void refresh(){
        //判断当前网络是否可用
        if (!myApp.isNetworkAvailable()) {
            // With no network no task starts and no dialog opens, so the picture stays unloaded.
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }else{
            showWaitDialog("正在获取数据…");
            new GetDataTask().execute();
        }
    }

    /**
     * @功能 显示进度等待条
     */
    protected void showWaitDialog(String title) {
        // BACK cancels the dialog, which only dismisses it; the running task goes on and its
        // message still arrives, and handleMessage then calls closeWaitDialog.
        dialog = ProgressDialog.show(MBpassengerScore.this, null, title);
        // 点击BACK取消时
        dialog.setCancelable(true);
        // 点击BACK取消时，取消dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @功能 关闭等待条
     */
    protected void closeWaitDialog() {
        // Clearing the field after dismissing makes further calls do nothing, as each task message
        // triggers one call.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 描述：发送消息提示
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * 描述：Handler机制处理信息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Closing first means every code, including ones no case matches such as 701 for
        // "no_data", removes the wait dialog.
        closeWaitDialog();

        switch (msg.what) {
            case SAVE_ORDER_OK:
                Intent i = new Intent();
                // RESULT_OK with an empty intent tells the calling activity the rating was saved.
                this.setResult(RESULT_OK, i);
                myApp.displayToast("评分成功。");
                finish();
                break;
            case LOAD_PIC_OK:
                // GetDataTask set firstPicPath before sending this message, so the fetched path is
                // read here.
                if(firstPicPath!=null){
                    String urlStr = this.getResources().getString(R.string.api_http_url);
                    Glide.with(this).load(urlStr + firstPicPath)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_stub)
                            .crossFade()
                            .into(picPathImage);
                }
                break;
            // 202 comes from a non-200 status on submit; 703 is the default code of both tasks, so
            // a failed picture fetch also shows the save-failed toast.
            case 202:
            case 703:
                myApp.displayToast("保存失败");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    /**
     * 描述：GetDataTask
     */
    private class GetDataTask extends AsyncTask<Void,Void,ArrayList<HashMap<String,String>>>{
        /**
         * Looks up the shop's first picture off the UI thread and reports only through the
         * handler; the returned list is always null and onPostExecute does nothing with it.
         */
        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String url = MBpassengerScore.this.getResources().getString(R.string.api_http_url);
            // Credentials and shop id travel in the query string of the POST that Utils.formPost
            // builds; a current passenger must be set, since its fields are read directly.
            url = url + "/app/miaobi/getShopFirstPic.faces?phoneNum="
                    + passenger.getPhoneNum()
                    + "&password=" + passenger.getPassword()
                    + "&shopId=" + shopOrder.getShop().getId();
            // 日志中不输出密码
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf("&password=")));
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            // 703 is preset so an exception, or a null or empty reply, still reports a failure
            // code when finally sends msg.
            msg.what = 703;

            try {
                // BasicResponseHandler returns the body for success statuses and throws for
                // others, which lands in the catch blocks.
                String response = httpclient.execute(request,new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text:"+response);

                if (response != null) {
                    response = response.trim();
                    // The server answers with plain "error", plain "no_data", or a JSON object
                    // that ShopDescription reads.
                    if (response.equals("error")){//请求失败
                        msg.what = 703;
                    }else if(response.equals("no_data")){//无数据
                        msg.what = 701;
                    }else if(!response.equals("")){
                        JSONObject jsonObj = new JSONObject(response);
                        ShopDescription desc = new ShopDescription(jsonObj);
                        // Written on the background thread before the message is sent;
                        // handleMessage reads it afterwards on the UI thread.
                        firstPicPath = desc.getPicPath();
                        msg.what = LOAD_PIC_OK;
                    }
                }
            }catch (ClientProtocolException e){
                // Returning from a catch still runs finally, so the connection manager is shut
                // down and msg, still 703, is sent.
                e.printStackTrace();
                return null;
            }catch (IOException e){
                e.printStackTrace();
                return null;
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }finally {
                httpclient.getConnectionManager().shutdown();
                // Sending in finally means success, failure and exception paths all reach
                // handleMessage, which closes the dialog.
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String,String>> result){
            super.onPostExecute(result);
        }

    }

    /**
     * 描述：SavePassengerScoreTask，提交乘客评分，结果通过消息通知
     */
    private class SavePassengerScoreTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        /**
         * Posts the rating as a UTF-8 form body instead of query parameters and reports through
         * the handler the same way, returning null.
         */
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            Passenger passenger = myApp.getCurPassenger();
            String httpUrl = getResources().getString(R.string.api_http_url) + "/app/miaobi/savePassengerScore.faces";
            HttpPost httpRequest = new HttpPost(httpUrl);
            // 创建参数队列
            List<NameValuePair> paramArray = new ArrayList<NameValuePair>();
            paramArray.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
            paramArray.add(new BasicNameValuePair("password", passenger.getPassword()));
            // The order id is joined to an empty string because each form value must be text.
            paramArray.add(new BasicNameValuePair("shopOrderId", ""+shopOrder.getId()));
            // By this point score is "1" to "5", since the submit button rejects "0".
            paramArray.add(new BasicNameValuePair("score", score));
            Message msg = new Message();
            // The default stays for exceptions and for a JSON reply whose Result is anything but
            // "OK".
            msg.what = 703;
            try {
                HttpEntity httpentity = new UrlEncodedFormEntity(paramArray, "utf-8");
                System.out.println("发送"+httpRequest);
                httpRequest.setEntity(httpentity);
                System.out.println("发送请求"+httpRequest);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                System.out.println("返回"+httpRequest);
                // 判断请求是否成功
                if(httpResponse.getStatusLine().getStatusCode()==200){

                    // 获取返回的数据
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    Log.i("response", response);
                    // A body that is not JSON, or JSON without a "Result" key, throws
                    // JSONException and leaves the code at 703.
                    if (response != null) {
                        response = response.trim();
                        JSONObject jsonObj = new JSONObject(response);
                        if(jsonObj.getString("Result").equals("OK")){
                            msg.what = SAVE_ORDER_OK;
                        }else{
                            msg.what = 703;
                        }
                    }
                }else{
                    // Any status other than 200 gives 202, whatever the body holds.
                    msg.what = 202;
                }
            } catch (IOException e) {
                // Connection and protocol failures land here as IOException; finally still sends
                // the 703 message.
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }finally{
                httpclient.getConnectionManager().shutdown();
                // As in GetDataTask, the message goes out from finally so the wait dialog is
                // closed on every outcome.
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
        }
    }
}
