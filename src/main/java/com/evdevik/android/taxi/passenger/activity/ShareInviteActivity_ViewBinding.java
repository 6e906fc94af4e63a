/*
 * Binds ShareInviteActivity's views from a source hierarchy, routes clicks on five of them to the
 * activity's onViewClick, and undoes both on unbind. Each clickable view is stored in a private
 * field as well as in the activity, because unbind needs that reference to detach the listener
 * after the activity field is cleared. The constructor runs once on the UI thread; unbind runs at
 * most once after it.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;

public class ShareInviteActivity_ViewBinding<T extends ShareInviteActivity> implements Unbinder {
  protected T target;

  /**
   * These five fields exist only so unbind can detach the listeners.
   */
  private View backLayoutView;

  private View inviteCountBtnView;

  private View rechargeBtnView;

  private View codeBtnView;

  private View qrLayoutView;

  @UiThread
  public ShareInviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.rightTv, "field 'rightTv'", TextView.class);
    // For clickable views the lookup and the cast are split. findRequiredView returns a plain View
    // to attach the listener to, and castView then checks its type for the activity field,
    // throwing with the field name on a mismatch.
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClick'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    backLayoutView = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs the re-enable it
    // posts, so a fast double tap reaches onViewClick once. All five views call the same handler,
    // which must tell them apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.invitationCodeTxt = Utils.findRequiredViewAsType(source, R.id.invitationCodeTxt, "field 'invitationCodeTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.inviteCountBtn, "field 'inviteCountBtn' and method 'onViewClick'");
    target.inviteCountBtn = Utils.castView(view, R.id.inviteCountBtn, "field 'inviteCountBtn'", Button.class);
    inviteCountBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rechargeBtn, "field 'rechargeBtn' and method 'onViewClick'");
    target.rechargeBtn = Utils.castView(view, R.id.rechargeBtn, "field 'rechargeBtn'", Button.class);
    rechargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.codeBtn, "field 'codeBtn' and method 'onViewClick'");
    target.codeBtn = Utils.castView(view, R.id.codeBtn, "field 'codeBtn'", Button.class);
    codeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.qrImageView = Utils.findRequiredViewAsType(source, R.id.qrImageView, "field 'qrImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.qrLayout, "field 'qrLayout' and method 'onViewClick'");
    target.qrLayout = Utils.castView(view, R.id.qrLayout, "field 'qrLayout'", RelativeLayout.class);
    qrLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rightTv = null;
    target.backLayout = null;
    target.invitationCodeTxt = null;
    target.inviteCountBtn = null;
    target.rechargeBtn = null;
    target.codeBtn = null;
    target.qrImageView = null;
    target.qrLayout = null;
    target.loadingGif = null;

    // Listeners are removed through the private view fields, since the activity's fields were
    // nulled just above.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    inviteCountBtnView.setOnClickListener(null);
    inviteCountBtnView = null;
    rechargeBtnView.setOnClickListener(null);
    rechargeBtnView = null;
    codeBtnView.setOnClickListener(null);
    codeBtnView = null;
    qrLayoutView.setOnClickListener(null);
    qrLayoutView = null;
  }
}
