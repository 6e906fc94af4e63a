/*
 * Binds the message list screen's title, pull-down list, empty-content layout, right-hand text and
 * loading animation into the target MessageListActivity. Clicks on rightTv and backLayout are
 * routed to the target's onViewClicked(View). unbind() undoes both steps once and throws if called
 * again.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;

public class MessageListActivity_ViewBinding<T extends MessageListActivity> implements Unbinder {
  protected T target;

  private View view2131624920;

  /**
   * backLayout has no field on the target. This reference is the only one the binding keeps to it,
   * and it is needed so unbind() can remove its listener.
   */
  private View view2131624922;

  @UiThread
  public MessageListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // PullDownListView is a custom view; the lookup throws if the layout's listView is another
    // type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", PullDownListView.class);
    target.nonContentLayout = Utils.findRequiredViewAsType(source, R.id.nonContentLayout, "field 'nonContentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'onViewClicked'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    view2131624920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
    // Looked up only for its click method, so no castView is done and any View type is accepted.
    view = Utils.findRequiredView(source, R.id.backLayout, "method 'onViewClicked'");
    view2131624922 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.listView = null;
    target.nonContentLayout = null;
    target.rightTv = null;
    // loadingGif has no listener but is still nulled, since unbind() clears every field the
    // constructor set.
    target.loadingGif = null;

    view2131624920.setOnClickListener(null);
    view2131624920 = null;
    view2131624922.setOnClickListener(null);
    view2131624922 = null;

    this.target = null;
  }
}
