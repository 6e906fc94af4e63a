/*
 * Looks up each view RechargeActivity needs in a source hierarchy and stores it in the activity's
 * fields, then clears those fields again on unbind. The constructor runs once on the UI thread
 * after the layout exists. Unbind releases the activity and may run only once per instance. No
 * listeners are attached here, so unbind only nulls fields.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ant.liao.GifView;
import com.evdevik.android.taxi.passenger.R;

/**
 * The generic bound lets a subclass of RechargeActivity reuse this binding for the fields it
 * inherits.
 */
public class RechargeActivity_ViewBinding<T extends RechargeActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as released.
   */
  protected T target;

  @UiThread
  public RechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches source by id and throws an IllegalStateException naming the field if
    // the view is absent or of another class. A layout missing any of these ids stops binding at
    // that line and leaves the later fields unset.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.rightTv, "field 'rightTv'", TextView.class);
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
    target.moneyTv = Utils.findRequiredViewAsType(source, R.id.moneyTv, "field 'moneyTv'", TextView.class);
    target.btn100 = Utils.findRequiredViewAsType(source, R.id.btn100, "field 'btn100'", Button.class);
    target.btn300 = Utils.findRequiredViewAsType(source, R.id.btn300, "field 'btn300'", Button.class);
    target.btn500 = Utils.findRequiredViewAsType(source, R.id.btn500, "field 'btn500'", Button.class);
    target.btn1000 = Utils.findRequiredViewAsType(source, R.id.btn1000, "field 'btn1000'", Button.class);
    target.btn3000 = Utils.findRequiredViewAsType(source, R.id.btn3000, "field 'btn3000'", Button.class);
    target.btn5000 = Utils.findRequiredViewAsType(source, R.id.btn5000, "field 'btn5000'", Button.class);
    target.rechargeValue = Utils.findRequiredViewAsType(source, R.id.rechargeValue, "field 'rechargeValue'", Button.class);
    target.showChargePriceTv = Utils.findRequiredViewAsType(source, R.id.showChargePriceTv, "field 'showChargePriceTv'", TextView.class);
    target.givePriveTv = Utils.findRequiredViewAsType(source, R.id.givePriveTv, "field 'givePriveTv'", TextView.class);
    target.giveLayout = Utils.findRequiredViewAsType(source, R.id.giveLayout, "field 'giveLayout'", LinearLayout.class);
    target.realPayPriceTv = Utils.findRequiredViewAsType(source, R.id.realPayPriceTv, "field 'realPayPriceTv'", TextView.class);
    target.noVipRadio = Utils.findRequiredViewAsType(source, R.id.noVipRadio, "field 'noVipRadio'", TextView.class);
    target.vipRadio = Utils.findRequiredViewAsType(source, R.id.vipRadio, "field 'vipRadio'", TextView.class);
    target.rechargeBtn = Utils.findRequiredViewAsType(source, R.id.rechargeBtn, "field 'rechargeBtn'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // Copying to a local lets this.target be cleared before the views are touched, so a second
    // unbind finds null and throws instead of clearing twice.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the activity's references to the old hierarchy so those views
    // can be garbage collected.
    target.title = null;
    target.rightTv = null;
    target.backLayout = null;
    target.loadingGif = null;
    target.moneyTv = null;
    target.btn100 = null;
    target.btn300 = null;
    target.btn500 = null;
    target.btn1000 = null;
    target.btn3000 = null;
    target.btn5000 = null;
    target.rechargeValue = null;
    target.showChargePriceTv = null;
    target.givePriveTv = null;
    target.giveLayout = null;
    target.realPayPriceTv = null;
    target.noVipRadio = null;
    target.vipRadio = null;
    target.rechargeBtn = null;
  }
}
