/*
 * Uploads an image file as Base64 text to the server's shop picture endpoint and reports the
 * outcome to the calling screen. The constructor casts the context to Activity, so it must be one.
 * run encodes the file, posts it with the shop ID, parses the JSON reply and sends one Message to
 * the handler of the matching activity.
 */
package com.evdevik.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.activity.MBmyShop;
import com.evdevik.android.taxi.passenger.activity.MBshopPicDesc;
import com.evdevik.android.taxi.passenger.entity.Shop;
import com.evdevik.android.taxi.passenger.util.Constant;
import com.evdevik.android.taxi.passenger.util.MyApp;
import com.evdevik.android.taxi.passenger.util.StreamUtil;
import com.evdevik.android.taxi.passenger.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkPhotoThread implements Runnable, Constant {

    Context mContext;
    MyApp myApp;
    Activity activity;
    String imagePath;
    private boolean mIsSave;
    private Shop mShop;

    public NetWorkPhotoThread(Context context, String path, Shop mShop, boolean isSave) {
        this.mContext = context;
        // A context that is not an Activity throws ClassCastException here.
        this.myApp = (MyApp) ((Activity) mContext).getApplication();
        this.activity = (Activity) context;
        this.imagePath = path;
        this.mShop = mShop;
        this.mIsSave = isSave;
    }

    @Override
    public void run() {
        if (!Thread.currentThread().isInterrupted()) {
            String url = mContext.getResources().getString(R.string.api_http_url) + "/app/miaobi/uploadPic.faces";
            Message msg = new Message();
            // Starts as the failure code. It becomes 100, carrying the returned picture path, only
            // when the reply parses and Result equals OK.
            msg.what = 4003;
            Map<String, String> params = new HashMap<>();
            String imageBase64 = Utils.File2StrByBase64AfterEncoded(mContext, imagePath);
            params.put("strbase64", imageBase64);
            params.put("shopId", mShop.getId()+"");
            // The issave key is sent only when saving is requested; otherwise it is absent from
            // the parameters.
            if (mIsSave) {
                params.put("issave", "0");
            }
            String response = StreamUtil.sendHttpClientPOSTRequestString4ReturnId(url, params, "utf-8");
            // A null reply becomes an empty string, which JSONObject rejects, so the failure
            // message 4003 is still sent.
            response = response == null ? "" : response.trim();
            try {
                JSONObject json = new JSONObject(response);
                String reslt = json.getString("Result");
                if ((reslt != null) && reslt.equals("OK")) {
                    String iconPath = json.getString("Msg");
                    Log.d("XXW", "success upload:" + iconPath);
                    msg.what = 100;
                    msg.obj = iconPath;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any other context type gets no message, so the result is dropped.
            if(mContext instanceof MBmyShop){
                MBmyShop activity = (MBmyShop) mContext;
                activity.getHandler().sendMessage(msg);
            }else if(mContext instanceof MBshopPicDesc){
                MBshopPicDesc activity = (MBshopPicDesc) mContext;
                activity.getHandler().sendMessage(msg);
            }
        }
    }
}
