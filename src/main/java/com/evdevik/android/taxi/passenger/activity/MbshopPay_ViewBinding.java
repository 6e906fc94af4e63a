/*
 * Looks up the payment screen's views in the given root, stores them in fields of the target
 * MbshopPay, and wires five clickable views to the target's single onViewClicked(View) handler.
 * The constructor must run on the UI thread after the layout exists. unbind() reverses the work by
 * nulling the target's fields and detaching the listeners. It may run only once, because it clears
 * target and throws on a second call.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class MbshopPay_ViewBinding<T extends MbshopPay> implements Unbinder {
  /**
   * Held until unbind() and null afterwards; unbind() uses that null to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind() can remove the listener set on the back layout. The four fields below
   * follow the same pattern, one per clickable view.
   */
  private View view2131624922;

  private View view2131624127;

  private View view2131624130;

  private View view2131624557;

  private View view2131624160;

  @UiThread
  public MbshopPay_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view has the wrong type. A layout missing any of these views therefore fails here, not later
    // with a null field. The quoted string only feeds that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // Found once as a plain View so the same instance can be cast into the field, remembered for
    // unbind(), and given the click listener.
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    view2131624922 = view;
    // The debouncing listener ignores a click that follows another too quickly, so a double tap
    // does not run the handler twice. The anonymous class captures target, which is why unbind()
    // must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view, letting the one handler tell back, wallet, alipay, wxpay and
        // pay clicks apart.
        target.onViewClicked(p0);
      }
    });
    target.picPathImage = Utils.findRequiredViewAsType(source, R.id.picPathImage, "field 'picPathImage'", ImageView.class);
    target.shopNameTv = Utils.findRequiredViewAsType(source, R.id.shopNameTv, "field 'shopNameTv'", TextView.class);
    target.percentTv = Utils.findRequiredViewAsType(source, R.id.percentTv, "field 'percentTv'", TextView.class);
    // Typed as ClearEditText, so the layout must use that custom view for payPriceEdit or the cast
    // check throws.
    target.payPriceEdit = Utils.findRequiredViewAsType(source, R.id.payPriceEdit, "field 'payPriceEdit'", ClearEditText.class);
    target.mbCountTv = Utils.findRequiredViewAsType(source, R.id.mbCountTv, "field 'mbCountTv'", TextView.class);
    target.payPriceTv = Utils.findRequiredViewAsType(source, R.id.payPriceTv, "field 'payPriceTv'", TextView.class);
    target.walletImage = Utils.findRequiredViewAsType(source, R.id.walletImage, "field 'walletImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.walletPayLayout, "field 'walletPayLayout' and method 'onViewClicked'");
    target.walletPayLayout = Utils.castView(view, R.id.walletPayLayout, "field 'walletPayLayout'", LinearLayout.class);
    view2131624127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.alipayImage = Utils.findRequiredViewAsType(source, R.id.alipayImage, "field 'alipayImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.alipayLayout, "field 'alipayLayout' and method 'onViewClicked'");
    target.alipayLayout = Utils.castView(view, R.id.alipayLayout, "field 'alipayLayout'", LinearLayout.class);
    view2131624130 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.wxpayImage = Utils.findRequiredViewAsType(source, R.id.wxpayImage, "field 'wxpayImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.wxpayLayout, "field 'wxpayLayout' and method 'onViewClicked'");
    target.wxpayLayout = Utils.castView(view, R.id.wxpayLayout, "field 'wxpayLayout'", LinearLayout.class);
    view2131624557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.phoneNumTv = Utils.findRequiredViewAsType(source, R.id.phoneNumTv, "field 'phoneNumTv'", TextView.class);
    // payBtn is both stored and listened to, so the target can change the button and still receive
    // its taps.
    view = Utils.findRequiredView(source, R.id.payBtn, "field 'payBtn' and method 'onViewClicked'");
    target.payBtn = Utils.castView(view, R.id.payBtn, "field 'payBtn'", Button.class);
    view2131624160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and throws here, before touching the view fields
    // that were nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to views of a layout that may be going
    // away.
    target.tvTitle = null;
    target.backLayout = null;
    target.picPathImage = null;
    target.shopNameTv = null;
    target.percentTv = null;
    target.payPriceEdit = null;
    target.mbCountTv = null;
    target.payPriceTv = null;
    target.walletImage = null;
    target.walletPayLayout = null;
    target.alipayImage = null;
    target.alipayLayout = null;
    target.wxpayImage = null;
    target.wxpayLayout = null;
    target.phoneNumTv = null;
    target.payBtn = null;

    // Removing each listener breaks the chain from the view through the anonymous listener to the
    // target. The stored views are non-null here because the constructor sets all five or throws.
    view2131624922.setOnClickListener(null);
    view2131624922 = null;
    view2131624127.setOnClickListener(null);
    view2131624127 = null;
    view2131624130.setOnClickListener(null);
    view2131624130 = null;
    view2131624557.setOnClickListener(null);
    view2131624557 = null;
    view2131624160.setOnClickListener(null);
    view2131624160 = null;

    // Cleared last, so only a completed unbind() marks the binding as spent.
    this.target = null;
  }
}
