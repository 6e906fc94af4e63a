/*
 * Binds an MbChangeCity to views found under a source view. Each required view is looked up by id,
 * cast to the field's type and stored in the target. Three views (rightTv, locationCityTv and
 * backLayout) get debounced click listeners that all forward to target.onViewClicked with the
 * clicked view. Those three are also kept in fields here so unbind can detach them. unbind nulls
 * every target field, removes the listeners and then clears target, so a second call throws
 * IllegalStateException.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;
import com.evdevik.android.taxi.passenger.custom_views.QuicLocationBar;

public class MbChangeCity_ViewBinding<T extends MbChangeCity> implements Unbinder {
  protected T target;

  /**
   * Holds the same view as target.rightTv so its listener can be removed in unbind.
   */
  private View view2131624920;

  private View view2131624496;

  private View view2131624922;

  @UiThread
  public MbChangeCity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    // The view is fetched once as a View, cast for the field, and the same reference is reused for
    // the click listener.
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'onViewClicked'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    view2131624920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cityEdit = Utils.findRequiredViewAsType(source, R.id.cityEdit, "field 'cityEdit'", ClearEditText.class);
    target.searchListView = Utils.findRequiredViewAsType(source, R.id.searchListView, "field 'searchListView'", ListView.class);
    target.curCityTv = Utils.findRequiredViewAsType(source, R.id.curCityTv, "field 'curCityTv'", TextView.class);
    // Same single-lookup pattern as rightTv: one view serves both as the locationCityTv field and
    // as a click source.
    view = Utils.findRequiredView(source, R.id.locationCityTv, "field 'locationCityTv' and method 'onViewClicked'");
    target.locationCityTv = Utils.castView(view, R.id.locationCityTv, "field 'locationCityTv'", TextView.class);
    view2131624496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.visitCityGridView = Utils.findRequiredViewAsType(source, R.id.visitCityGridView, "field 'visitCityGridView'", GridView.class);
    target.hotCityGridView = Utils.findRequiredViewAsType(source, R.id.hotCityGridView, "field 'hotCityGridView'", GridView.class);
    // Field names differ from ids here: city_dialog fills overlay and city_loactionbar fills
    // mQuicLocationBar. The quoted description names the field for the error raised when a view is
    // missing or has the wrong type.
    target.overlay = Utils.findRequiredViewAsType(source, R.id.city_dialog, "field 'overlay'", TextView.class);
    target.mQuicLocationBar = Utils.findRequiredViewAsType(source, R.id.city_loactionbar, "field 'mQuicLocationBar'", QuicLocationBar.class);
    target.mCityList = Utils.findRequiredViewAsType(source, R.id.city_list, "field 'mCityList'", ListView.class);
    // backLayout has a listener but no target field, so this binding holds the only reference
    // needed to detach it.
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
    // A null target shows the bindings were already cleared, so repeated unbind calls fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.rightTv = null;
    target.cityEdit = null;
    target.searchListView = null;
    target.curCityTv = null;
    target.locationCityTv = null;
    target.visitCityGridView = null;
    target.hotCityGridView = null;
    target.overlay = null;
    target.mQuicLocationBar = null;
    target.mCityList = null;

    // Each listener is detached before its reference is dropped, so no clickable view keeps a
    // callback into the target.
    view2131624920.setOnClickListener(null);
    view2131624920 = null;
    view2131624496.setOnClickListener(null);
    view2131624496 = null;
    view2131624922.setOnClickListener(null);
    view2131624922 = null;

    // Nulling target last arms the guard above for any further unbind call.
    this.target = null;
  }
}
