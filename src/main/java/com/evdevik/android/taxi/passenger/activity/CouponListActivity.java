package com.evdevik.android.taxi.passenger.activity;

/**
 * 侧栏菜单"优惠券"打开的优惠券列表：与"我的账户"里的 MyCoupon 是同一屏
 * （my_coupon_list.faces 分页列表、赠送优惠券入口），只是从菜单以这个名字进入。
 */
public class CouponListActivity extends MyCoupon {
}
