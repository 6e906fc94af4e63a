/*
 * Shows the signed-in passenger's account screen: the name and avatar come from the app's current
 * passenger, and the wallet balance, coupon count, points and coin count are fetched from the
 * server. GetAccountCouponTask sends the phone number and password from a background thread. It
 * always hands exactly one Message to this activity's Handler. handleMessage then runs on the main
 * thread, closes the wait dialog, and either fills the text views from the JSON reply or shows a
 * failure toast. onCreate must run first because it creates that Handler. OK results from the
 * points and coupon screens start the fetch again.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.TextUtil;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;
import com.evdevik.android.taxi.passenger.entity.Passenger;
import com.evdevik.android.taxi.passenger.im.ServiceIm;
import com.evdevik.android.taxi.passenger.util.AsyncImageLoader;
import com.evdevik.android.taxi.passenger.util.CallbackImpl;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

//我的帐户
public class MyAccountActivity extends Activity implements Constant, Handler.Callback
{
    // 加载图片
    private AsyncImageLoader      loader             = AsyncImageLoader
                                                             .getInstance();
    /**
     * Created in onCreate with this activity as its callback, so every message the background task
     * sends is handled by handleMessage on the main thread.
     */
    private Handler               handler;
    private MyApp                 myApp;
    private CircularImage         myIconImgeView;
    private TextView              tvTitle;
    private LinearLayout          myIconLayout;
    private LinearLayout          backLayout, profileLayout, materiaLayout, integralLayout, myCouponLayout, myTax, vipLayout, logoutLayout;
    private TextView              nameText, walletMoneyText, couponCountText, integralText, myIconText;
    Thread                        thread;
    /**
     * Request code for the coupon screen. The points screen uses the literal 1580, and
     * onActivityResult tells the two apart by these codes.
     */
    final private int             COUPON_REQUEST     = 100;
    /**
     * Holds whichever progress dialog was shown last. It stays set after the user cancels the
     * dialog, and only closeProgressDialog resets it to null.
     */
    ProgressDialog                dialog             = null;

    public Handler getHandler()
    {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        myApp = (MyApp) getApplication();
        // Must exist before any GetAccountCouponTask runs, because the task's finally block sends
        // through this field; onCreate precedes onResume, so that order holds.
        handler = new Handler(this);
        findViews();
        setListeners();

    }

    // 页面初始化
    private void findViews()
    {
        tvTitle = (TextView) findViewById(R.id.title);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);

        profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
        materiaLayout = (LinearLayout) findViewById(R.id.materiaLayout);
        integralLayout = (LinearLayout) findViewById(R.id.integralLayout);
        myIconImgeView = (CircularImage) findViewById(R.id.myIconImgeView); // 头像

        tvTitle.setText(getResources().getString(R.string.my_account_title));
        nameText = (TextView) findViewById(R.id.nameText);
        walletMoneyText = (TextView) findViewById(R.id.walletMoneyText);
        couponCountText = (TextView) findViewById(R.id.couponCountText);
        integralText = (TextView) findViewById(R.id.integralText);
        myIconText = (TextView) findViewById(R.id.myIconText);

        myCouponLayout = (LinearLayout) findViewById(R.id.myCouponLayout);
        myIconLayout = (LinearLayout) findViewById(R.id.myIconLayout);
        myTax = (LinearLayout) findViewById(R.id.myTax);

        vipLayout = (LinearLayout) findViewById(R.id.vipLayout);
        // Reads the VIP flag only when the activity is created, so a change in VIP status shows
        // only after the screen is rebuilt.
        if (!myApp.getCurPassenger().isVip())
        {
            vipLayout.setVisibility(View.GONE);
        } else
        {
            vipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        // The fetch starts before the wait dialog is shown, but its result cannot arrive first.
        // The task posts to a Handler on the main thread, which is still busy inside onResume, so
        // the dialog is up before handleMessage runs. Because this runs on every resume, coming
        // back from any sub-screen refreshes the figures.
        new GetAccountCouponTask().execute();
        showWaitDialog("正在获取数据…");
        // 加载用户登陆信息
        Passenger curPassenger = myApp.getCurPassenger();
        if (curPassenger != null)
        {
            if (curPassenger.getName() != null)
            {
                nameText.setText("  " + curPassenger.getName());
            }
            // 加载头像
            if (!TextUtil.isEmpty(curPassenger.getIconPath()))
            {
                // The avatar is requested only when the icon path is non-empty; otherwise the
                // image from the layout stays.
                loadPic(curPassenger.getIconPath());
            }
        }
        super.onResume();
    }

    // 加载图片
    public void loadPic(String path)
    {
        String url = getResources().getString(R.string.api_http_url);
        // Joins the base URL and the path with no separator added, so the path must supply its
        // own, as in a path starting with "/".
        String imageUrl = url + path;
        loadImage(myIconImgeView, imageUrl, R.drawable.tx);
    }

    private void loadImage(ImageView imageview, String url, int defultImg)
    {
        try
        {
            // The placeholder goes in first, so the view never shows a stale picture. A non-null
            // return from the loader replaces it at once; otherwise only the CallbackImpl given to
            // the loader can bring the real image to the view.
            imageview.setImageResource(defultImg);
            CallbackImpl callbackImpl;
            callbackImpl = new CallbackImpl(imageview); // callback接口的实现类

            Drawable cacheImage = loader.loadDrawable(url, callbackImpl);// 执行异步的图片加载
            // 如果不是第一次加载，即图片已经在缓存中了！
            if (cacheImage != null)
            {
                imageview.setImageDrawable(cacheImage);// 为imageview设置加载的图片
            }

        } catch (Exception e)
        {
            // Any failure leaves the placeholder visible and is only printed.
            e.printStackTrace();
        }
    }

    private void log(String msg)
    {
        Log.e("ServiceSendTask", msg);
    }

    private void setListeners()
    {
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        materiaLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, MyWallentActivity.class);
                // Passes the wallet figure exactly as it is displayed, so before the fetch
                // completes this is whatever text the layout starts with.
                String moneyStr = walletMoneyText.getText().toString();
                i.putExtra("money", moneyStr);
                startActivity(i);
            }
        });

        integralLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, MyIntegralActivity.class);
                String moneyStr = integralText.getText().toString();
                i.putExtra("integral", moneyStr);
                // Request code 1580 makes onActivityResult fetch the account data again when the
                // points screen returns RESULT_OK.
                startActivityForResult(i, 1580);
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, MyProfileActivity.class);
                startActivity(i);
            }
        });
        myCouponLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, MyCoupon.class);
                // Started for a result so that an OK return refreshes the coupon count through
                // onActivityResult.
                startActivityForResult(i, COUPON_REQUEST);
            }
        });
        myIconLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, com.evdevik.android.taxi.passenger.activity.MBHome.class);
                startActivity(i);
            }
        });
        myTax.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(MyAccountActivity.this, com.evdevik.android.taxi.passenger.activity.MyTaxActivity.class);
                startActivity(i);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // finish() only schedules the close; the rest of this handler still runs.
                finish();
                // 安全退出
                String serviceIm = com.evdevik.android.taxi.passenger.im.ServiceIm.class.getName();
                System.out.println("关闭service:" + myApp.isServiceRunning(serviceIm));
                // The IM service is stopped only if MyApp reports it running, looked up by
                // ServiceIm's class name.
                if (myApp.isServiceRunning(serviceIm))
                {
                    // 指定service
                    Intent i = new Intent(MyAccountActivity.this, ServiceIm.class);
                    // 关闭指定服务
                    stopService(i);
                    System.out.println("关闭service");
                }

                // The session is cleared before the login screen starts. The "update_left_menu"
                // broadcast then lets any receiver for that action redraw itself for the
                // logged-out state.
                myApp.logout();
                Intent i = new Intent(MyAccountActivity.this, ActivityLogin.class);
                startActivity(i);
                // 发送广播通知
                final Intent mIntent = new Intent("update_left_menu");
                sendBroadcast(mIntent);

            }
        });
    }

    // 要显示的等待框
    protected void showWaitDialog(String msg)
    {
        // Cancelable, so the back key dismisses it.
        dialog = ProgressDialog.show(this, null, msg);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
    }

    protected void showProgressDialog()
    {
        // Works like showWaitDialog but with a fixed sending message, and it also replaces the
        // field.
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
    }

    protected void closeProgressDialog()
    {
        // The null check lets handleMessage call this for every message, even when no dialog is
        // up, such as after a refetch from onActivityResult.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only OK results from the points (1580) or coupon (COUPON_REQUEST) screens start a
        // refetch, and that refetch shows no wait dialog. Other codes and cancelled results are
        // ignored.
        if (requestCode == 1580 && resultCode == RESULT_OK)
        {
            new GetAccountCouponTask().execute();
        }
        if (requestCode == COUPON_REQUEST && resultCode == RESULT_OK)
        {
            new GetAccountCouponTask().execute();
        }
    }

    // 获取帐户信息（余额、优惠券、积分、币）
    private class GetAccountCouponTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>
    {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params)
        {
            // A new client is made for each run, and the finally block shuts down its connection
            // manager whatever the outcome.
            HttpClient httpclient = new DefaultHttpClient();

            Passenger passenger = myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            // Both values are Uri.encode'd, so characters such as & or = in them cannot break the
            // query string.
            url = url + "/taxi_passenger/getAccountInfo.faces?phoneNum=" + Uri.encode(passenger.getPhoneNum()) + "&password=" + Uri.encode(passenger.getPassword());
            // 日志中隐藏密码
            Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.lastIndexOf("&password=")) + "&password=***");
            HttpPost request = Utils.formPost(url);
            Message msg = new Message();
            // Defaults to 4003, so any exception, which skips the assignments below, still reaches
            // handleMessage as a request failure.
            msg.what = 4003;

            try
            {
                ResponseHandler<String> handler = new BasicResponseHandler();
                String response = httpclient.execute(request, handler);
                Log.d("TAXI_PASSENGER", "response text------------:" + response);
                // Trimmed before comparing, so a reply with trailing whitespace still matches the
                // keywords.
                response = response.trim();
                // "forbidden" and "error" map to 4003 (request-failed toast) and "login_error"
                // maps to 20010 (login-failed toast). Any other body is treated as account JSON
                // and passed under the key "result" with code 701.
                if (response.equals("forbidden"))
                {
                    msg.what = 4003;

                } else if (response.equals("login_error"))
                {
                    msg.what = 20010;
                } else if (response.equals("error"))
                {
                    msg.what = 4003;
                } else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 701;
                }

            } catch (ClientProtocolException e)
            {
                e.printStackTrace();

            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // This handler is the activity's field: the ResponseHandler also named handler is
                // local to the try block and out of scope here. So each run sends exactly one
                // message to the activity.
                handler.sendMessage(msg);
                httpclient.getConnectionManager().shutdown();
            }

            // The return value is not used; all output travels in the Message.
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Closes the dialog for every message code, success or failure.
        closeProgressDialog();
        switch (msg.what)
        {
            case 701:
                if (msg.getData() != null)
                {
                    try
                    {
                        // Each field is set only if its key is present, so a missing key keeps
                        // that view's earlier text. A JSONException keeps the fields already set
                        // and skips the rest.
                        JSONObject jsonObj = new JSONObject(msg.getData().getString("result"));
                        if (jsonObj.has("money"))
                            walletMoneyText.setText(jsonObj.getString("money"));
                        if (jsonObj.has("coupon"))
                            couponCountText.setText(jsonObj.getString("coupon"));
                        if (jsonObj.has("integral"))
                            integralText.setText(jsonObj.getString("integral"));
                        if (jsonObj.has("mbCoin"))
                        {
                            // Read as an int and shown with the "个" suffix, so 12 becomes "12个". A
                            // non-integer value throws the JSONException caught below, and the
                            // coin text is left as it was.
                            int totalMbCoin = jsonObj.getInt("mbCoin");
                            myIconText.setText(totalMbCoin + "个");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 4003:
                myApp.displayToast("请求失败。");
                break;
            case 20010:
                myApp.displayToast("登录失败。");
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; this Handler is a
        // plain instance, so that adds nothing.
        return false;
    }

}
