/*
 * Binds the tax form screen's views into the target MyTaxActivity: a title, amount texts, a
 * toggle, several ClearEditText inputs and their layouts. Five views send clicks to the target's
 * single onViewClicked(View). rightTv and submitLayout are also stored as fields, while
 * backLayout, taxNoticeTxt and taxNoticeImage are kept here only for their listeners. unbind()
 * must follow the constructor exactly once; it nulls the fifteen fields, detaches the five
 * listeners and throws if run again.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class MyTaxActivity_ViewBinding<T extends MyTaxActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these five views is held only so unbind() can remove the listener the constructor
   * attached to it.
   */
  private View view2131624920;

  private View view2131624204;

  private View view2131624922;

  /**
   * taxNoticeTxt and taxNoticeImage are both bound, so a tap on either the notice text or its
   * image reaches the same handler.
   */
  private View view2131624633;

  private View view2131624632;

  @UiThread
  public MyTaxActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'onViewClicked'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    view2131624920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ableTaxMoneyTxt = Utils.findRequiredViewAsType(source, R.id.ableTaxMoneyTxt, "field 'ableTaxMoneyTxt'", TextView.class);
    // slideSwitch must be a ToggleButton in the layout; any other class makes the cast check
    // throw.
    target.slideSwitch = Utils.findRequiredViewAsType(source, R.id.slideSwitch, "field 'slideSwitch'", ToggleButton.class);
    target.editTaxNum = Utils.findRequiredViewAsType(source, R.id.editTaxNum, "field 'editTaxNum'", ClearEditText.class);
    target.editTaxMoneyOfone = Utils.findRequiredViewAsType(source, R.id.editTaxMoneyOfone, "field 'editTaxMoneyOfone'", ClearEditText.class);
    target.mutiTaxiLayout = Utils.findRequiredViewAsType(source, R.id.mutiTaxiLayout, "field 'mutiTaxiLayout'", LinearLayout.class);
    target.editInputTaxMoney = Utils.findRequiredViewAsType(source, R.id.editInputTaxMoney, "field 'editInputTaxMoney'", ClearEditText.class);
    target.inputTaxMoneyLayout = Utils.findRequiredViewAsType(source, R.id.inputTaxMoneyLayout, "field 'inputTaxMoneyLayout'", LinearLayout.class);
    target.editNickname = Utils.findRequiredViewAsType(source, R.id.editNickname, "field 'editNickname'", ClearEditText.class);
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.editAddress, "field 'editAddress'", ClearEditText.class);
    target.totalTaxMoneyTxt = Utils.findRequiredViewAsType(source, R.id.totalTaxMoneyTxt, "field 'totalTaxMoneyTxt'", TextView.class);
    // submitLayout is both a field and a click source, so the target can change it and react to
    // taps on it.
    view = Utils.findRequiredView(source, R.id.submitLayout, "field 'submitLayout' and method 'onViewClicked'");
    target.submitLayout = Utils.castView(view, R.id.submitLayout, "field 'submitLayout'", LinearLayout.class);
    view2131624204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Field and id names differ here. phoneNumText is read from R.id.phoneNumTxt, and tvTaitou
    // below from R.id.editTaitou, so renaming an id means updating this lookup as well.
    target.phoneNumText = Utils.findRequiredViewAsType(source, R.id.phoneNumTxt, "field 'phoneNumText'", TextView.class);
    target.tvTaitou = Utils.findRequiredViewAsType(source, R.id.editTaitou, "field 'tvTaitou'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.backLayout, "method 'onViewClicked'");
    view2131624922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound only for clicks, with no field. The view passed to onViewClicked is then the only way
    // the handler can tell this source from the others.
    view = Utils.findRequiredView(source, R.id.taxNoticeTxt, "method 'onViewClicked'");
    view2131624633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.taxNoticeImage, "method 'onViewClicked'");
    view2131624632 = view;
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
    // Throws on a repeated call instead of dereferencing views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.rightTv = null;
    target.ableTaxMoneyTxt = null;
    target.slideSwitch = null;
    target.editTaxNum = null;
    target.editTaxMoneyOfone = null;
    target.mutiTaxiLayout = null;
    target.editInputTaxMoney = null;
    target.inputTaxMoneyLayout = null;
    target.editNickname = null;
    target.editAddress = null;
    target.totalTaxMoneyTxt = null;
    target.submitLayout = null;
    target.phoneNumText = null;
    target.tvTaitou = null;

    // Each stored view must be cleared here, or it keeps the anonymous listener, and through it
    // the target, reachable.
    view2131624920.setOnClickListener(null);
    view2131624920 = null;
    view2131624204.setOnClickListener(null);
    view2131624204 = null;
    view2131624922.setOnClickListener(null);
    view2131624922 = null;
    view2131624633.setOnClickListener(null);
    view2131624633 = null;
    view2131624632.setOnClickListener(null);
    view2131624632 = null;

    // Cleared last, so only a completed unbind() marks the binding as spent.
    this.target = null;
  }
}
