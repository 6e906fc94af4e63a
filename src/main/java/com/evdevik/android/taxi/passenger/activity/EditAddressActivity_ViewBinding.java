/*
 * Binds an EditAddressActivity's view fields to views found in a source hierarchy, and sends
 * clicks on two of those views to the activity's onViewClicked. The constructor does every lookup
 * and listener registration at once. unbind reverses this by nulling the fields and detaching both
 * listeners, and works once per instance.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;
import com.evdevik.android.taxi.passenger.custom_views.ClearEditText;

public class EditAddressActivity_ViewBinding<T extends EditAddressActivity> implements Unbinder {
  protected T target;

  private View view2131624339;

  private View view2131624922;

  @UiThread
  public EditAddressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.addressTypeImage = Utils.findRequiredViewAsType(source, R.id.addressTypeImage, "field 'addressTypeImage'", ImageView.class);
    target.addressTypeText = Utils.findRequiredViewAsType(source, R.id.addressTypeText, "field 'addressTypeText'", TextView.class);
    target.keywordEdit = Utils.findRequiredViewAsType(source, R.id.keywordEdit, "field 'keywordEdit'", ClearEditText.class);
    target.curAddressText = Utils.findRequiredViewAsType(source, R.id.curAddressText, "field 'curAddressText'", TextView.class);
    // curAddressLayout is both a field and a click source, so it is looked up untyped, then cast,
    // and the raw view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.curAddressLayout, "field 'curAddressLayout' and method 'onViewClicked'");
    target.curAddressLayout = Utils.castView(view, R.id.curAddressLayout, "field 'curAddressLayout'", LinearLayout.class);
    view2131624339 = view;
    // Butter Knife's debouncing listener suppresses rapid repeated clicks before forwarding to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    // backLayout has no field on the activity; only its listener is bound, so view2131624922 is
    // the sole reference unbind can use to detach it.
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
    // A second unbind call finds target already null and throws here instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.addressTypeImage = null;
    target.addressTypeText = null;
    target.keywordEdit = null;
    target.curAddressText = null;
    target.curAddressLayout = null;
    target.listView = null;

    // Clearing listeners drops the anonymous listeners, each of which holds a reference to target.
    view2131624339.setOnClickListener(null);
    view2131624339 = null;
    view2131624922.setOnClickListener(null);
    view2131624922 = null;

    this.target = null;
  }
}
