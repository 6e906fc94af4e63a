/*
 * Binds the ActivityLogin layout: the title, back layout, loading GIF, three ClearEditText inputs,
 * code image and resend text are found under source and stored in the activity. Five views,
 * including the login button and the forgotten-password text, send clicks to onViewClicked. unbind
 * nulls the fields, removes the listeners and clears target, and it may run only once.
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

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class ActivityLogin_ViewBinding<T extends ActivityLogin> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value to reject a repeated call.
   */
  protected T target;

  /**
   * These private View fields exist only so that unbind can remove the five click listeners.
   * loginBtn and forgetPwdTv have no activity field at all.
   */
  private View backLayoutView;

  private View imgCodeView;

  private View resendTvView;

  private View loginBtnView;

  private View forgetPwdTvView;

  /**
   * Run on the UI thread once source holds the inflated layout. Each required lookup throws
   * IllegalStateException if the id is missing or the view has the wrong class.
   */
  @UiThread
  public ActivityLogin_ViewBinding(final T target, View source) {
    this.target = target;

    // The layout id is title but the activity field is tvTitle; the description string reports the
    // field name.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    backLayoutView = view;
    // Debounced, so a rapid second tap is dropped before it reaches onViewClicked. The clicked
    // view is passed on, so the handler can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
    target.phoneNumEdit = Utils.findRequiredViewAsType(source, R.id.phoneNumEdit, "field 'phoneNumEdit'", ClearEditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.img_code, "field 'imgCode' and method 'onViewClicked'");
    target.imgCode = Utils.castView(view, R.id.img_code, "field 'imgCode'", ImageView.class);
    imgCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.resendTv, "field 'resendTv' and method 'onViewClicked'");
    target.resendTv = Utils.castView(view, R.id.resendTv, "field 'resendTv'", TextView.class);
    resendTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound for the click only; the view is kept just in loginBtnView.
    view = Utils.findRequiredView(source, R.id.loginBtn, "method 'onViewClicked'");
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetPwdTv, "method 'onViewClicked'");
    forgetPwdTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the activity's fields first, then the listeners, then target. A second call throws
   * because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.backLayout = null;
    target.loadingGif = null;
    target.phoneNumEdit = null;
    target.etCode = null;
    target.imgCode = null;
    target.passwordEdit = null;
    target.resendTv = null;

    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    imgCodeView.setOnClickListener(null);
    imgCodeView = null;
    resendTvView.setOnClickListener(null);
    resendTvView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    forgetPwdTvView.setOnClickListener(null);
    forgetPwdTvView = null;

    this.target = null;
  }
}
