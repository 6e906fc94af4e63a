/*
 * Attaches the views of an order detail screen to an OrderDetailActivity and routes ten clickable
 * views to target.onViewClicked. The constructor finds each required view under source, checks its
 * class and assigns it to the matching field of target. Unlike plain lookups, every clicked view
 * is also a target field and is saved in a private field of this class. unbind reverses the work
 * in three steps: it nulls every target field, removes the ten listeners through the saved views,
 * and drops target. A second call to unbind throws IllegalStateException.
 */
package com.evdevik.android.taxi.passenger.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.evdevik.android.taxi.passenger.R;

/**
 * T lets a subclass of OrderDetailActivity reuse this binding; target is the activity that
 * receives both the views and the clicks.
 */
public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the ten private fields holds a view that also sits in a target field. The copy is
   * needed because unbind nulls target's field before it detaches the listener through this one.
   */
  private View view2131624922;

  private View view2131624712;

  private View view2131624716;

  private View view2131624717;

  private View view2131624718;

  private View view2131624719;

  private View view2131624720;

  private View view2131624721;

  private View view2131624222;

  private View view2131624454;

  /**
   * Must run on the UI thread with source already holding the inflated layout. A missing id or
   * wrong class makes a Utils lookup throw, naming the quoted field, so binding is all or nothing.
   */
  @UiThread
  public OrderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // backLayout is found once, cast to LinearLayout for the field, saved for unbind, and then
    // given a listener. The other nine clickable views follow the same four steps.
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    view2131624922 = view;
    // The debouncing listener drops a click that comes while an earlier one is still being
    // debounced, so a double tap reaches onViewClicked once, with the clicked view as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The field mMapView is bound from id bmapsView. The description string uses the field name,
    // so a failed lookup reports mMapView rather than the id.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapsView, "field 'mMapView'", MapView.class);
    target.createTimeTv = Utils.findRequiredViewAsType(source, R.id.createTimeTv, "field 'createTimeTv'", TextView.class);
    // typeBtn and statusBtn must be Buttons. Another widget under those ids fails the cast check
    // here rather than later.
    target.typeBtn = Utils.findRequiredViewAsType(source, R.id.typeBtn, "field 'typeBtn'", Button.class);
    target.carNumText = Utils.findRequiredViewAsType(source, R.id.carNumText, "field 'carNumText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.peopleCountTv = Utils.findRequiredViewAsType(source, R.id.peopleCountTv, "field 'peopleCountTv'", TextView.class);
    target.bookingTimeText = Utils.findRequiredViewAsType(source, R.id.bookingTimeText, "field 'bookingTimeText'", TextView.class);
    target.bookingTimeLayout = Utils.findRequiredViewAsType(source, R.id.bookingTimeLayout, "field 'bookingTimeLayout'", LinearLayout.class);
    target.startAddrText = Utils.findRequiredViewAsType(source, R.id.startAddrText, "field 'startAddrText'", TextView.class);
    target.endAddrText = Utils.findRequiredViewAsType(source, R.id.endAddrText, "field 'endAddrText'", TextView.class);
    target.endLayout = Utils.findRequiredViewAsType(source, R.id.endLayout, "field 'endLayout'", LinearLayout.class);
    target.statusBtn = Utils.findRequiredViewAsType(source, R.id.statusBtn, "field 'statusBtn'", Button.class);
    target.payTypeImage = Utils.findRequiredViewAsType(source, R.id.payTypeImage, "field 'payTypeImage'", ImageView.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tvPayType, "field 'tvPayType'", TextView.class);
    target.tvPayPrice = Utils.findRequiredViewAsType(source, R.id.tvPayPrice, "field 'tvPayPrice'", TextView.class);
    target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.tvPayTime, "field 'tvPayTime'", TextView.class);
    target.drivingServiceLayout = Utils.findRequiredViewAsType(source, R.id.drivingServiceLayout, "field 'drivingServiceLayout'", LinearLayout.class);
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.priceTv, "field 'priceTv'", TextView.class);
    // showPriceTv is a TextView that also takes clicks. It follows the same find, cast, save and
    // listener steps as the layouts.
    view = Utils.findRequiredView(source, R.id.showPriceTv, "field 'showPriceTv' and method 'onViewClicked'");
    target.showPriceTv = Utils.castView(view, R.id.showPriceTv, "field 'showPriceTv'", TextView.class);
    view2131624712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mLlDetail is read from ll_detail as a RelativeLayout, while mLlFare further down is a
    // LinearLayout. If either container type changes in the layout, both the class here and the
    // field type must change with it.
    target.mLlDetail = Utils.findRequiredViewAsType(source, R.id.ll_detail, "field 'mLlDetail'", RelativeLayout.class);
    target.freTv = Utils.findRequiredViewAsType(source, R.id.freTv, "field 'freTv'", TextView.class);
    // subMoneyBtn and addMoneyBtn are both routed to onViewClicked, which receives the pressed
    // button as p0.
    view = Utils.findRequiredView(source, R.id.subMoneyBtn, "field 'subMoneyBtn' and method 'onViewClicked'");
    target.subMoneyBtn = Utils.castView(view, R.id.subMoneyBtn, "field 'subMoneyBtn'", Button.class);
    view2131624716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // payPriceText is bound as an EditText with no listener attached here; only the field is set.
    target.payPriceText = Utils.findRequiredViewAsType(source, R.id.payPriceText, "field 'payPriceText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.addMoneyBtn, "field 'addMoneyBtn' and method 'onViewClicked'");
    target.addMoneyBtn = Utils.castView(view, R.id.addMoneyBtn, "field 'addMoneyBtn'", Button.class);
    view2131624717 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLlFare = Utils.findRequiredViewAsType(source, R.id.ll_fare, "field 'mLlFare'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.paySubmitLayout, "field 'paySubmitLayout' and method 'onViewClicked'");
    target.paySubmitLayout = Utils.castView(view, R.id.paySubmitLayout, "field 'paySubmitLayout'", LinearLayout.class);
    view2131624718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.meterPayLayout, "field 'meterPayLayout' and method 'onViewClicked'");
    target.meterPayLayout = Utils.castView(view, R.id.meterPayLayout, "field 'meterPayLayout'", LinearLayout.class);
    view2131624719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bottomPayLayout = Utils.findRequiredViewAsType(source, R.id.bottomPayLayout, "field 'bottomPayLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.getOnLayout, "field 'getOnLayout' and method 'onViewClicked'");
    target.getOnLayout = Utils.castView(view, R.id.getOnLayout, "field 'getOnLayout'", LinearLayout.class);
    view2131624720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.evaluationText = Utils.findRequiredViewAsType(source, R.id.evaluationText, "field 'evaluationText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.evaluationAddLayout, "field 'evaluationAddLayout' and method 'onViewClicked'");
    target.evaluationAddLayout = Utils.castView(view, R.id.evaluationAddLayout, "field 'evaluationAddLayout'", LinearLayout.class);
    view2131624721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.callLayout, "field 'callLayout' and method 'onViewClicked'");
    target.callLayout = Utils.castView(view, R.id.callLayout, "field 'callLayout'", LinearLayout.class);
    view2131624222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareLayout, "field 'shareLayout' and method 'onViewClicked'");
    target.shareLayout = Utils.castView(view, R.id.shareLayout, "field 'shareLayout'", LinearLayout.class);
    view2131624454 = view;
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
    // The local copy and null check make unbind work once per binding. A repeated call throws
    // instead of dereferencing cleared fields.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each field that the constructor assigned. Leaving one out would keep that view
    // reachable from the activity after unbind.
    target.title = null;
    target.backLayout = null;
    target.mMapView = null;
    target.createTimeTv = null;
    target.typeBtn = null;
    target.carNumText = null;
    target.nameText = null;
    target.peopleCountTv = null;
    target.bookingTimeText = null;
    target.bookingTimeLayout = null;
    target.startAddrText = null;
    target.endAddrText = null;
    target.endLayout = null;
    target.statusBtn = null;
    target.payTypeImage = null;
    target.tvPayType = null;
    target.tvPayPrice = null;
    target.tvPayTime = null;
    target.drivingServiceLayout = null;
    target.priceTv = null;
    target.showPriceTv = null;
    target.mLlDetail = null;
    target.freTv = null;
    target.subMoneyBtn = null;
    target.payPriceText = null;
    target.addMoneyBtn = null;
    target.mLlFare = null;
    target.paySubmitLayout = null;
    target.meterPayLayout = null;
    target.bottomPayLayout = null;
    target.getOnLayout = null;
    target.evaluationText = null;
    target.evaluationAddLayout = null;
    target.callLayout = null;
    target.shareLayout = null;

    // Each anonymous listener captures target, so removing it from its view breaks the reference
    // from the view tree to the activity. The saved field is then nulled as well.
    view2131624922.setOnClickListener(null);
    view2131624922 = null;
    view2131624712.setOnClickListener(null);
    view2131624712 = null;
    view2131624716.setOnClickListener(null);
    view2131624716 = null;
    view2131624717.setOnClickListener(null);
    view2131624717 = null;
    view2131624718.setOnClickListener(null);
    view2131624718 = null;
    view2131624719.setOnClickListener(null);
    view2131624719 = null;
    view2131624720.setOnClickListener(null);
    view2131624720 = null;
    view2131624721.setOnClickListener(null);
    view2131624721 = null;
    view2131624222.setOnClickListener(null);
    view2131624222 = null;
    view2131624454.setOnClickListener(null);
    view2131624454 = null;

    // This is cleared last so that the null check at the top rejects any later call. @CallSuper
    // requires an overriding subclass to call this method.
    this.target = null;
  }
}
