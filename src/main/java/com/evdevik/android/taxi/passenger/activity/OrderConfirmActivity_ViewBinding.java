/*
 * Attaches the views of an order confirmation screen to an OrderConfirmActivity and sends clicks
 * back to it. The constructor finds each required view under source, casts it to the field's type
 * and stores it on target. Nine views get a debouncing click listener that calls
 * target.onViewClick, and each of those nine is also kept in a private field of this class. unbind
 * undoes all of this: it nulls every injected field, detaches the nine listeners and drops target.
 * It may be called only once, after the constructor; a second call throws.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.CircularImage;

/**
 * T is bounded by OrderConfirmActivity, so a subclass of the activity can use this binding. target
 * is the activity whose fields are filled and whose onViewClick receives every click.
 */
public class OrderConfirmActivity_ViewBinding<T extends OrderConfirmActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these private fields holds one clickable view so that unbind can remove its listener.
   * Only reserveTimeLayout and reserveSubmitLayout are also stored on target; the other seven
   * views exist only here.
   */
  private View view2131624694;

  private View view2131624698;

  private View view2131624323;

  private View view2131624321;

  private View view2131624922;

  private View view2131624473;

  private View view2131624195;

  private View view2131624198;

  private View view2131624201;

  /**
   * Must run on the UI thread. findRequiredViewAsType throws IllegalStateException, naming the
   * quoted field, when the id is not under source or the view has another class. A layout that
   * lacks any of these ids therefore fails here at bind time, not later with a null field.
   */
  @UiThread
  public OrderConfirmActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", LinearLayout.class);
    target.reserveTimeText = Utils.findRequiredViewAsType(source, R.id.reserveTimeText, "field 'reserveTimeText'", TextView.class);
    // view is reused for each view that needs both a field and a listener. Each such view is found
    // once, cast for the field, kept for unbind, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.reserveTimeLayout, "field 'reserveTimeLayout' and method 'onViewClick'");
    target.reserveTimeLayout = Utils.castView(view, R.id.reserveTimeLayout, "field 'reserveTimeLayout'", LinearLayout.class);
    view2131624694 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // debounced, so a quick double tap reaches onViewClick once. The clicked view is passed on
    // unchanged as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.reserveStartText = Utils.findRequiredViewAsType(source, R.id.reserveStartText, "field 'reserveStartText'", TextView.class);
    target.reserveEndText = Utils.findRequiredViewAsType(source, R.id.reserveEndText, "field 'reserveEndText'", TextView.class);
    target.infoCarIcon = Utils.findRequiredViewAsType(source, R.id.infoCarIcon, "field 'infoCarIcon'", CircularImage.class);
    target.driverNameTv = Utils.findRequiredViewAsType(source, R.id.driverNameTv, "field 'driverNameTv'", TextView.class);
    target.carNumberTV = Utils.findRequiredViewAsType(source, R.id.carNumberTV, "field 'carNumberTV'", TextView.class);
    // star1 to star5 are five separate required ImageViews, so the layout must define all five
    // ids.
    target.star1 = Utils.findRequiredViewAsType(source, R.id.star1, "field 'star1'", ImageView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.star2, "field 'star2'", ImageView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.star3, "field 'star3'", ImageView.class);
    target.star4 = Utils.findRequiredViewAsType(source, R.id.star4, "field 'star4'", ImageView.class);
    target.star5 = Utils.findRequiredViewAsType(source, R.id.star5, "field 'star5'", ImageView.class);
    target.driverPhoneTv = Utils.findRequiredViewAsType(source, R.id.driverPhoneTv, "field 'driverPhoneTv'", TextView.class);
    target.carNumberLayout = Utils.findRequiredViewAsType(source, R.id.carNumberLy, "field 'carNumberLayout'", LinearLayout.class);
    target.showPrice = Utils.findRequiredViewAsType(source, R.id.showPrice, "field 'showPrice'", TextView.class);
    target.couponTv = Utils.findRequiredViewAsType(source, R.id.couponTv, "field 'couponTv'", TextView.class);
    target.showDistance = Utils.findRequiredViewAsType(source, R.id.showDistance, "field 'showDistance'", TextView.class);
    target.priceDetail = Utils.findRequiredViewAsType(source, R.id.priceDetail, "field 'priceDetail'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.shushi = Utils.findRequiredViewAsType(source, R.id.shushi, "field 'shushi'", TextView.class);
    target.shushiSelect = Utils.findRequiredViewAsType(source, R.id.shushiSelect, "field 'shushiSelect'", ImageView.class);
    target.shangwu = Utils.findRequiredViewAsType(source, R.id.shangwu, "field 'shangwu'", TextView.class);
    target.shangwuSelect = Utils.findRequiredViewAsType(source, R.id.shangwuSelect, "field 'shangwuSelect'", ImageView.class);
    target.haohua = Utils.findRequiredViewAsType(source, R.id.haohua, "field 'haohua'", TextView.class);
    target.haohuaSelect = Utils.findRequiredViewAsType(source, R.id.haohuaSelect, "field 'haohuaSelect'", ImageView.class);
    target.carTypelv = Utils.findRequiredViewAsType(source, R.id.carTypelv, "field 'carTypelv'", LinearLayout.class);
    // bmapsView must be a Baidu MapView. Any other view class under that id fails the type check
    // here.
    target.bmapsView = Utils.findRequiredViewAsType(source, R.id.bmapsView, "field 'bmapsView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.reserveSubmitLayout, "field 'reserveSubmitLayout' and method 'onViewClick'");
    target.reserveSubmitLayout = Utils.castView(view, R.id.reserveSubmitLayout, "field 'reserveSubmitLayout'", LinearLayout.class);
    view2131624698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The remaining seven views are looked up only to receive a listener. Their description names
    // just the method, and each view is kept only in its private field for unbind.
    view = Utils.findRequiredView(source, R.id.reserveEndPlaceLayout, "method 'onViewClick'");
    view2131624323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reserveStartPlaceLayout, "method 'onViewClick'");
    view2131624321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backLayout, "method 'onViewClick'");
    view2131624922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hcBtn, "method 'onViewClick'");
    view2131624473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shushiLayout, "method 'onViewClick'");
    view2131624195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shangwuLayout, "method 'onViewClick'");
    view2131624198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.haohuaLayout, "method 'onViewClick'");
    view2131624201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and testing it for null limits unbind to one run per binding. A
    // repeated call finds null and throws IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the injected fields releases the views from the activity. Any code in the activity
    // that runs after unbind sees null in these fields.
    target.tvTitle = null;
    target.tabLayout = null;
    target.reserveTimeText = null;
    target.reserveTimeLayout = null;
    target.reserveStartText = null;
    target.reserveEndText = null;
    target.infoCarIcon = null;
    target.driverNameTv = null;
    target.carNumberTV = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
    target.driverPhoneTv = null;
    target.carNumberLayout = null;
    target.showPrice = null;
    target.couponTv = null;
    target.showDistance = null;
    target.priceDetail = null;
    target.description = null;
    target.shushi = null;
    target.shushiSelect = null;
    target.shangwu = null;
    target.shangwuSelect = null;
    target.haohua = null;
    target.haohuaSelect = null;
    target.carTypelv = null;
    target.bmapsView = null;
    target.reserveSubmitLayout = null;

    // Each listener is an inner class that captures target. Clearing it from its view cuts the
    // path from the view tree back to the activity, and nulling the field stops this binding from
    // holding the view.
    view2131624694.setOnClickListener(null);
    view2131624694 = null;
    view2131624698.setOnClickListener(null);
    view2131624698 = null;
    view2131624323.setOnClickListener(null);
    view2131624323 = null;
    view2131624321.setOnClickListener(null);
    view2131624321 = null;
    view2131624922.setOnClickListener(null);
    view2131624922 = null;
    view2131624473.setOnClickListener(null);
    view2131624473 = null;
    view2131624195.setOnClickListener(null);
    view2131624195 = null;
    view2131624198.setOnClickListener(null);
    view2131624198 = null;
    view2131624201.setOnClickListener(null);
    view2131624201 = null;

    // This is cleared last, and it is what makes the check at the top reject a later call.
    // @CallSuper means a subclass that overrides unbind must still call this method.
    this.target = null;
  }
}
