/*
 * Binds the ApplyVipActivity layout: text views, two clickable layouts, the username input and the
 * notice checkbox are found under source and assigned to the activity. Clicks on five views go to
 * its one onViewClicked method. The private View fields keep those five views for unbind, which
 * nulls the activity's fields, detaches the listeners and then clears target, so it can run only
 * once.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class ApplyVipActivity_ViewBinding<T extends ApplyVipActivity> implements Unbinder {
  /**
   * Held from construction until unbind, which checks it for null to detect a repeated call.
   */
  protected T target;

  /**
   * Each field keeps a view with a click listener. backLayout, noticeTv and payLayout are held
   * only here and not in the activity.
   */
  private View zoneLayoutView;

  private View partmentLayoutView;

  private View backLayoutView;

  private View noticeTvView;

  private View payLayoutView;

  /**
   * Must run on the UI thread after inflation into source. Any required id that is missing or has
   * the wrong view class makes the lookup throw IllegalStateException, and no later bindings are
   * made.
   */
  @UiThread
  public ApplyVipActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.phoneNumTxt = Utils.findRequiredViewAsType(source, R.id.phoneNumTxt, "field 'phoneNumTxt'", TextView.class);
    // zoneTxt displays the value while zoneLayout below takes the click. partMentTxt and
    // partmentLayout repeat that split.
    target.zoneTxt = Utils.findRequiredViewAsType(source, R.id.zoneTxt, "field 'zoneTxt'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.zoneLayout, "field 'zoneLayout' and method 'onViewClicked'");
    target.zoneLayout = Utils.castView(view, R.id.zoneLayout, "field 'zoneLayout'", LinearLayout.class);
    zoneLayoutView = view;
    // The debouncing listener lets one click through and drops repeats until it is re-enabled on
    // the main loop. It then calls the shared handler with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.partMentTxt = Utils.findRequiredViewAsType(source, R.id.partMentTxt, "field 'partMentTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.partmentLayout, "field 'partmentLayout' and method 'onViewClicked'");
    target.partmentLayout = Utils.castView(view, R.id.partmentLayout, "field 'partmentLayout'", LinearLayout.class);
    partmentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editUsername = Utils.findRequiredViewAsType(source, R.id.editUsername, "field 'editUsername'", ClearEditText.class);
    // The two coupon price views and vipPriceTxt are separate fields, and each must exist in the
    // layout.
    target.vipDonationCouponPriceTxt2 = Utils.findRequiredViewAsType(source, R.id.vipDonationCouponPriceTxt2, "field 'vipDonationCouponPriceTxt2'", TextView.class);
    target.vipDonationCouponPriceTxt = Utils.findRequiredViewAsType(source, R.id.vipDonationCouponPriceTxt, "field 'vipDonationCouponPriceTxt'", TextView.class);
    target.vipPriceTxt = Utils.findRequiredViewAsType(source, R.id.vipPriceTxt, "field 'vipPriceTxt'", TextView.class);
    target.yearNumTxt = Utils.findRequiredViewAsType(source, R.id.yearNumTxt, "field 'yearNumTxt'", TextView.class);
    target.noticeCheckBox = Utils.findRequiredViewAsType(source, R.id.noticeCheckBox, "field 'noticeCheckBox'", CheckBox.class);
    // backLayout is bound for the click only; unlike in the other activities, this activity has no
    // backLayout field.
    view = Utils.findRequiredView(source, R.id.backLayout, "method 'onViewClicked'");
    backLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.noticeTv, "method 'onViewClicked'");
    noticeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.payLayout, "method 'onViewClicked'");
    payLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Releases the bindings in this order: activity fields, then listeners, then target. A call
   * after release throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.phoneNumTxt = null;
    target.zoneTxt = null;
    target.zoneLayout = null;
    target.partMentTxt = null;
    target.partmentLayout = null;
    target.editUsername = null;
    target.vipDonationCouponPriceTxt2 = null;
    target.vipDonationCouponPriceTxt = null;
    target.vipPriceTxt = null;
    target.yearNumTxt = null;
    target.noticeCheckBox = null;

    // Removing each listener frees the captured target from the view before the reference is
    // dropped.
    zoneLayoutView.setOnClickListener(null);
    zoneLayoutView = null;
    partmentLayoutView.setOnClickListener(null);
    partmentLayoutView = null;
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    noticeTvView.setOnClickListener(null);
    noticeTvView = null;
    payLayoutView.setOnClickListener(null);
    payLayoutView = null;

    this.target = null;
  }
}
