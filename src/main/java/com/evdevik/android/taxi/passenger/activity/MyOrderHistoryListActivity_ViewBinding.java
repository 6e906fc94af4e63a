/*
 * Binds the order-history screen's title, back layout, loading animation, pull-down list and
 * empty-content layout into the target MyOrderHistoryListActivity. Only backLayout is clickable,
 * and its clicks go to the target's onViewClicked(View). unbind() clears the five fields and that
 * listener, and throws on a second call.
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

public class MyOrderHistoryListActivity_ViewBinding<T extends MyOrderHistoryListActivity> implements Unbinder {
  protected T target;

  /**
   * The only stored view, kept so unbind() can remove the back layout's listener.
   */
  private View view2131624922;

  @UiThread
  public MyOrderHistoryListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // The same view serves as the backLayout field and as the click source, so the target can both
    // change it and react to its taps.
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    view2131624922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", PullDownListView.class);
    target.nonContentLayout = Utils.findRequiredViewAsType(source, R.id.nonContentLayout, "field 'nonContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.backLayout = null;
    target.loadingGif = null;
    target.listView = null;
    target.nonContentLayout = null;

    // Detaching the listener stops the back layout from keeping the target reachable through the
    // captured reference.
    view2131624922.setOnClickListener(null);
    view2131624922 = null;

    this.target = null;
  }
}
