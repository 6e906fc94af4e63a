/*
 * Declares the passenger app's Retrofit endpoints, each returning an Observable of the raw
 * ResponseBody for the caller to parse. Paths have no leading slash, so Retrofit resolves them
 * under the base URL's path. GET calls carry their arguments as @Query parameters, and form POSTs
 * send a HashMap as url-encoded fields. Methods taking @Url ignore the base path and request
 * whatever address the caller builds.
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

/**
 * 乘客app网络请求通道
 */
public interface IPassengerApi {

    //注册
    @GET("login_regist.faces?")
    Observable<ResponseBody> userLoginRegister(@Query("phoneNum") String phoneNum, @Query("verificationCode") String verificationCode);

    // 获取验证码
    @FormUrlEncoded
    @POST("sms_phonenum.faces?")
    Observable<ResponseBody> getCaptcha(@FieldMap HashMap<String, String> params);

    //卡包
    @GET("my_coupon_list.faces?")
    Observable<ResponseBody> getCouponList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("curPage") int curPage, @Query("pageSize") int pageSize);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> getNewWorkPhoto(@Url String full_url, @FieldMap HashMap<String, String> params);

    //广告页
    @GET("getReleaseAD.faces")
    Observable<ResponseBody> getAdvert();

    //预估价
    @FormUrlEncoded
    @POST("count_price_coupon.faces")
    Observable<ResponseBody> getForecastPrice(@FieldMap HashMap<String, String> params);

    //修改个人信息
    @FormUrlEncoded
    @POST("updatePassengerInfo.faces")
    Observable<ResponseBody> updatePassengerInfo(@FieldMap HashMap<String, String> params);

    //历史订单分页列表
    @GET("history_orders.faces?")
    Observable<ResponseBody> getHistoryList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("curPage") int curPage, @Query("pageSize") int pageSize);

    //列表页
    @GET("history_orders.faces?")
    Observable<ResponseBody> getHistoryOrders(@Query("phoneNum") String phoneNum, @Query("password") String password);

    @GET("getPassengerDepart.faces?")
    Observable<ResponseBody> getPassengerDepart(@Query("phoneNum") String phoneNum, @Query("password") String password);

    //账号余额详情
    @GET("passengerAccountDetail.faces?")
    Observable<ResponseBody> getAccountDetail(@Query("phoneNum") String phoneNum, @Query("password") String password);

    //充值交易详情
    @GET
    Observable<ResponseBody> getAccountDetailList(@Url String url);

    @GET
    Observable<ResponseBody> getCurrentCarList(@Url String url);

    //登录页
    @GET("login_verification.faces?")
    Observable<ResponseBody> userLoginCheck(@Query("phone_num") String phoneNum, @Query("password") String password, @Query("version") String version);

    //我的会员查询
    @GET("myVipInfo.faces?")
    Observable<ResponseBody> checkVipInfo(@Query("phoneNum") String phoneNum, @Query("password") String password);

    //登陆验证码页
    @GET("chk_phone_num.faces?")
    Observable<ResponseBody> checkPhoneNum(@Query("phoneNum") String phoneNum);

    //登陆验证码
    @GET
    Observable<ResponseBody> userLoginImgCode(@Url String full_url);

    //邀约码
    @GET("getInviteCount.faces?")
    Observable<ResponseBody> getInviteCount(@Query("phoneNum") String phoneNum, @Query("password") String password);

    //获取邀约码列表
    @GET("getInviteList.faces?")
    Observable<ResponseBody> getInviteList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("curPage") int curPage, @Query("pageSize") int pageSize);

    //订单详细
    @GET("orderDetail.faces?")
    Observable<ResponseBody> getOrderData(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("orderId") String orderId);

    /**
     * Takes no arguments, so the request carries no account details.
     */
    @GET("getClosePassenger.faces")
    Observable<ResponseBody> getClosePassenger();

    @GET("getSysParams.faces?")
    Observable<ResponseBody> getSysParams();

    //客户信息存储
    @GET("getAccountInfo.faces?")
    Observable<ResponseBody> getAccountInfo(@Query("phoneNum") String phoneNum, @Query("password") String password);

    /**
     * The value is sent under the key passengerId, although the Java parameter is named phoneNum.
     */
    @GET("getNoReadMsgCount.faces?")
    Observable<ResponseBody> getMessageCount(@Query("passengerId") String phoneNum);

    //消息页面信息
    @GET("getMessageList.faces?")
    Observable<ResponseBody> getMessageList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("curPage") int curPage, @Query("pageSize") int pageSize);

    //车型
    @GET
    Observable<ResponseBody> getCarType(@Url String url);

    //查询最新版本
    @GET("newest_version_no.faces")
    Observable<ResponseBody> getVersionNowTask();

    //充值送核查
    @GET("chargeValueVsGiveList.faces?")
    Observable<ResponseBody> getValueList(@Query("phoneNum") String phoneNum, @Query("password") String password);

    /**
     * payType and payPrice are Strings, so the caller formats the amount before the call.
     */
    @GET("updateAcountByRecharge.faces?")
    Observable<ResponseBody> updateAcountByRecharge(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("payType") String payType, @Query("payPrice") String payPrice);

    //意见
    @FormUrlEncoded
    @POST("feedback.faces?")
    Observable<ResponseBody> postFeedBack(@FieldMap HashMap<String, String> params);

    //广播
    @GET("getSysInfo.faces?")
    Observable<ResponseBody> getSysInfo(@Query("passengerId") String phoneNum);

    //查看交易状况
    @GET("getPayOrder.faces?")
    Observable<ResponseBody> getPayOrder(@Query("payOrderId") String payOrderId);

    //评价
    @FormUrlEncoded
    @POST("comment_driver.faces?")
    Observable<ResponseBody> postEvaluation(@FieldMap HashMap<String, String> params);

    //会员卡
    @GET("vipInfo.faces?")
    Observable<ResponseBody> getVipInfo(@Query("phoneNum") String phoneNum, @Query("password") String password);

    /**
     * isold is sent as a String query value alongside the account and the order id.
     */
    @GET("pushOrderToDriver.faces?")
    Observable<ResponseBody> pushOrderDriver(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("orderId") String orderId, @Query("isold") String isold);

    @GET("getDartmentLevel.faces?")
    Observable<ResponseBody> getDartmentLevel(@Query("departmentId") Integer departmentId);

    //获取单据GPS信息
    @GET("taxOrderGPS.faces?")
    Observable<ResponseBody> getGpsInfo(@Query("orderId") String orderId);

    /**
     * Form POST: each entry of the map becomes a url-encoded body field, and nothing is added by
     * this interface.
     */
    @FormUrlEncoded
    @POST("bindloginAcccount.faces")
    Observable<ResponseBody> getBindJpushDate(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("saveBusinessDepartment.faces")
    Observable<ResponseBody> saveBusinessDepartment(@FieldMap HashMap<String, String> params);


    /**
     * The second parameter, named params, is sent as the password query value.
     */
    @GET("getPassengerLevel.faces?")
    Observable<ResponseBody> getPassengerLevel(@Query("phoneNum") String phoneNum, @Query("password") String params);

    @FormUrlEncoded
    @POST("updateAcountBecomeVipPrepare.faces")
    Observable<ResponseBody> saveVipOrder(@FieldMap HashMap<String, String> params);

    /**
     * Same form POST pattern; the caller's map alone decides which fields reach the server.
     */
    @FormUrlEncoded
    @POST("taxRequest.faces")
    Observable<ResponseBody> getTaxRequest(@FieldMap HashMap<String, String> params);

    @GET("acountTaxMoney.faces?")
    Observable<ResponseBody> getAccountTaxMoney(@Query("phoneNum") String phoneNum, @Query("password") String password);

    /**
     * Like getNewWorkPhoto, the full URL comes from the caller, and the map is posted as form
     * fields.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> updateShopAvatar(@Url String url, @FieldMap HashMap<String, String> params);

    /**
     * Posts to uploadPic.faces under the base path, unlike IMbPassengerApi.uploadPic, whose
     * leading slash makes it root-relative.
     */
    @FormUrlEncoded
    @POST("uploadPic.faces")
    Observable<ResponseBody> updateAvatar(@FieldMap HashMap<String, String> params);

    /**
     * The recipient phone number and the money amount are both String query values; nothing here
     * checks them before sending.
     */
    @GET("giveCoupon.faces?")
    Observable<ResponseBody> putDonateCoupon(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("toPhoneNum") String toPhoneNum, @Query("money") String money);

    /**
     * Paged like the coupon, history, invite and message lists: curPage and pageSize are sent as
     * int query values.
     */
    @GET("integral_detail_list.faces?")
    Observable<ResponseBody> getIntegralList(@Query("phoneNum") String phoneNum, @Query("password") String password, @Query("curPage") int curPage, @Query("pageSize") int pageSize);


    /**
     * A bare GET on a caller-built URL, so any identifier the request needs must already be in the
     * string.
     */
    @GET
    Observable<ResponseBody> readMessage(@Url String url);

}
