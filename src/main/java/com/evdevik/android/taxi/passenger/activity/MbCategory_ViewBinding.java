/*
 * Binds an MbCategory to views found under a source view. The constructor looks up each required
 * view by id, casts it to the field's declared type and stores it in the target. It also attaches
 * debounced click listeners that forward to target.onViewClicked. The two clickable views are also
 * kept in fields here so unbind can detach their listeners. unbind clears every target field and
 * listener and then nulls target, so it can succeed only once per binding.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.PullDownListView;

public class MbCategory_ViewBinding<T extends MbCategory> implements Unbinder {
  protected T target;

  /**
   * Holds the back layout, the same view stored in target.backLayout, so unbind can remove its
   * click listener.
   */
  private View view2131624922;

  private View view2131624491;

  @UiThread
  public MbCategory_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // The back layout is both a field and a click source. It is looked up once as a plain View,
    // then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    view2131624922 = view;
    // DebouncingOnClickListener calls doClick rather than onClick. Both clickable views route to
    // the same target.onViewClicked, which receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.smallViewPager = Utils.findRequiredViewAsType(source, R.id.smallViewPager, "field 'smallViewPager'", ViewPager.class);
    target.smallDotLayout = Utils.findRequiredViewAsType(source, R.id.small_dot_layout, "field 'smallDotLayout'", LinearLayout.class);
    target.mLlVp = Utils.findRequiredViewAsType(source, R.id.ll_vp, "field 'mLlVp'", LinearLayout.class);
    target.curAddrTv = Utils.findRequiredViewAsType(source, R.id.curAddrTv, "field 'curAddrTv'", TextView.class);
    target.curSortTypeTv = Utils.findRequiredViewAsType(source, R.id.curSortTypeTv, "field 'curSortTypeTv'", TextView.class);
    target.sortListView = Utils.findRequiredViewAsType(source, R.id.sortListView, "field 'sortListView'", ListView.class);
    target.sortBgLayout = Utils.findRequiredViewAsType(source, R.id.sortBgLayout, "field 'sortBgLayout'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", PullDownListView.class);
    target.nonContentLayout = Utils.findRequiredViewAsType(source, R.id.nonContentLayout, "field 'nonContentLayout'", LinearLayout.class);
    // The sort selector gets a listener but no target field, so this binding holds the only
    // reference to it, for unbind.
    view = Utils.findRequiredView(source, R.id.selectSortLayout, "method 'onViewClicked'");
    view2131624491 = view;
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
    // A null target means unbind already ran. A second call fails here instead of with a
    // NullPointerException on the cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.backLayout = null;
    target.smallViewPager = null;
    target.smallDotLayout = null;
    target.mLlVp = null;
    target.curAddrTv = null;
    target.curSortTypeTv = null;
    target.sortListView = null;
    target.sortBgLayout = null;
    target.listView = null;
    target.nonContentLayout = null;

    // Listeners are removed before the references are dropped, so the views stop holding callbacks
    // that reach the target.
    view2131624922.setOnClickListener(null);
    view2131624922 = null;
    view2131624491.setOnClickListener(null);
    view2131624491 = null;

    // Clearing target last makes any later unbind call hit the guard above.
    this.target = null;
  }
}
