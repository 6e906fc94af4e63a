/*
 * Declares Retrofit endpoints for shop and category data; every method returns an Observable of
 * the raw ResponseBody, leaving parsing to the subscriber. Paths begin with a slash, so Retrofit
 * resolves them from the root of the base URL's host rather than under its path. getShopInfo and
 * getShop call the same endpoint, differing only in whether shopId is passed as int or String.
 */
package com.evdevik.android.taxi.passenger.service;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IMbPassengerApi {
    @GET("/app/miaobi/getProductCategoryList.faces?")
    Observable<ResponseBody> getCategoryInfo(@Query("phoneNum") String phoneNum, @Query("password") String password);

    //店铺信息下载
    @GET("/app/miaobi/getShop.faces?")
    Observable<ResponseBody> getShopInfo(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("shopId") int shopId);

    //店铺信息下载
    @GET("/app/miaobi/getShop.faces?")
    Observable<ResponseBody> getShop(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("shopId") String shopId);

    //店铺类别下载
    @GET
    Observable<ResponseBody> getShopCategory(@Url String url);

    //上传图片
    @FormUrlEncoded
    @POST("/app/miaobi/uploadPic.faces?")
    Observable<ResponseBody> uploadPic(@FieldMap HashMap<String, String> params);


    //店铺广告信息下载
    @GET("/app/miaobi/getShopAdvertList.faces?")
    Observable<ResponseBody> getShopAdvertInfo(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("version") String version);

    //保存店铺详细信息
    @FormUrlEncoded
    @POST("/app/miaobi/saveShopDescription.faces?")
    Observable<ResponseBody> saveShopDescription(@FieldMap HashMap<String, String> params);

    //店铺详细信息列表
    @GET("/app/miaobi/getShopDescriptionList.faces?")
    Observable<ResponseBody> getShopDescriptionList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("shopId") String shopId);


}
