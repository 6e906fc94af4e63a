/*
 * Attaches the views of a voice order screen to an OrderVoiceActivity and sends clicks on four of
 * them to target.onViewClicker. The constructor assigns seven target fields. Every view that gets
 * a listener is also saved privately. unbind nulls the fields, detaches the four listeners and
 * drops target, and a second call throws.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdevik.android.taxi.passenger.R;

public class OrderVoiceActivity_ViewBinding<T extends OrderVoiceActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields hold the click sources so that unbind can remove their listeners.
   */
  private View view2131624204;

  private View view2131624111;

  private View view2131624743;

  private View view2131624746;

  /**
   * Must run on the UI thread. Any missing id or mismatched class throws IllegalStateException
   * during the Utils lookup.
   */
  @UiThread
  public OrderVoiceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.voiceLayout = Utils.findRequiredViewAsType(source, R.id.voiceLayout, "field 'voiceLayout'", LinearLayout.class);
    target.voiceTimeTv = Utils.findRequiredViewAsType(source, R.id.voiceTimeTv, "field 'voiceTimeTv'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", RelativeLayout.class);
    target.recordTimeTv = Utils.findRequiredViewAsType(source, R.id.recordTimeTv, "field 'recordTimeTv'", TextView.class);
    View view;
    // submitLayout and cancelLayout are both target fields and click sources. Each is found once,
    // cast, saved, and then given a debouncing listener.
    view = Utils.findRequiredView(source, R.id.submitLayout, "field 'submitLayout' and method 'onViewClicker'");
    target.submitLayout = Utils.castView(view, R.id.submitLayout, "field 'submitLayout'", LinearLayout.class);
    view2131624204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelLayout, "field 'cancelLayout' and method 'onViewClicker'");
    target.cancelLayout = Utils.castView(view, R.id.cancelLayout, "field 'cancelLayout'", LinearLayout.class);
    view2131624111 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicker(p0);
      }
    });
    target.playingLayout = Utils.findRequiredViewAsType(source, R.id.playingLayout, "field 'playingLayout'", LinearLayout.class);
    // closeLayout and doPlayLayout are not target fields; they are looked up only for their
    // listener, so their description names only the method.
    view = Utils.findRequiredView(source, R.id.closeLayout, "method 'onViewClicker'");
    view2131624743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicker(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doPlayLayout, "method 'onViewClicker'");
    view2131624746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicker(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A repeated call finds target null and throws IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.voiceLayout = null;
    target.voiceTimeTv = null;
    target.loadingLayout = null;
    target.recordTimeTv = null;
    target.submitLayout = null;
    target.cancelLayout = null;
    target.playingLayout = null;

    // Removing each listener releases the captured target from its view before the saved reference
    // is dropped.
    view2131624204.setOnClickListener(null);
    view2131624204 = null;
    view2131624111.setOnClickListener(null);
    view2131624111 = null;
    view2131624743.setOnClickListener(null);
    view2131624743 = null;
    view2131624746.setOnClickListener(null);
    view2131624746 = null;

    this.target = null;
  }
}
