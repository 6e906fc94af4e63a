/*
 * Binds the ChangeIntegralActivity layout: three ClearEditText inputs and two buttons are found
 * under source and assigned to the activity, and both buttons send clicks to its onViewClicked.
 * unbind must be called at most once; it nulls the fields, removes both listeners and clears
 * target.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class ChangeIntegralActivity_ViewBinding<T extends ChangeIntegralActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; the null check in unbind relies on it.
   */
  protected T target;

  private View changeBtnView;

  private View cancelBtnView;

  /**
   * Needs source to contain all five ids with matching classes; otherwise the lookup throws
   * IllegalStateException before the later views are bound.
   */
  @UiThread
  public ChangeIntegralActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.editAlipay = Utils.findRequiredViewAsType(source, R.id.editAlipay, "field 'editAlipay'", ClearEditText.class);
    target.editConfirmAlipay = Utils.findRequiredViewAsType(source, R.id.editConfirmAlipay, "field 'editConfirmAlipay'", ClearEditText.class);
    target.editUsername = Utils.findRequiredViewAsType(source, R.id.editUsername, "field 'editUsername'", ClearEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.changeBtn, "field 'changeBtn' and method 'onViewClicked'");
    target.changeBtn = Utils.castView(view, R.id.changeBtn, "field 'changeBtn'", Button.class);
    changeBtnView = view;
    // Debounced, so a quick second tap is ignored. changeBtn and cancelBtn share one handler that
    // receives the clicked button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onViewClicked'");
    target.cancelBtn = Utils.castView(view, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * A second call finds target null and throws instead of clearing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editAlipay = null;
    target.editConfirmAlipay = null;
    target.editUsername = null;
    target.changeBtn = null;
    target.cancelBtn = null;

    // Detaching the listeners drops their captured reference to the activity before the views
    // themselves are released.
    changeBtnView.setOnClickListener(null);
    changeBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;

    this.target = null;
  }
}
