/*
 * Connects an ActivityBusiness layout to the activity: each required view is found under source,
 * cast to its field's type and stored in the activity, and eleven of them send clicks to the
 * single onViewClicked method. The clickable views are also kept in this object's private fields,
 * because unbind needs them later to detach their listeners. The constructor must run before the
 * activity reads its view fields. unbind reverses the work once: it nulls the activity's fields,
 * removes every listener and clears target, so a second call throws.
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
import com.evdevik.android.taxi.passenger.custom_views.MyExpandableListeView;

public class ActivityBusiness_ViewBinding<T extends ActivityBusiness> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind; a null value is how unbind tells that
   * bindings were already released.
   */
  protected T target;

  /**
   * Each private View field holds one view that received a click listener, so unbind can remove
   * it. This includes vipBtn and payBtn, which have no field in the activity.
   */
  private View backLayoutView;

  private View uniteView;

  private View payPriceLayoutView;

  private View identPositiveImageView;

  private View ident1SelectTvView;

  private View oppositeImageView;

  private View ident2SelectTvView;

  private View provinceLayoutView;

  private View cityLayoutView;

  private View vipBtnView;

  private View payBtnView;

  /**
   * Must run on the UI thread after the layout is inflated into source. Every lookup is required:
   * a missing id makes findRequiredView throw IllegalStateException with the description string in
   * its message, and a view of the wrong class makes the cast throw as well.
   */
  @UiThread
  public ActivityBusiness_ViewBinding(final T target, View source) {
    // Stored so that unbind clears exactly the activity this constructor filled in.
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Reused for each clickable lookup; its value is copied into the matching private field before
    // the next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.backLayout, "field 'backLayout' and method 'onViewClicked'");
    target.backLayout = Utils.castView(view, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    backLayoutView = view;
    // The debouncing listener ignores clicks that arrive before it is re-enabled on the main loop,
    // so a fast double tap reaches onViewClicked only once. p0 is the clicked view, which lets the
    // one shared handler branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same pattern as backLayout: bind the field, remember the view, attach the shared handler.
    view = Utils.findRequiredView(source, R.id.unite, "field 'unite' and method 'onViewClicked'");
    target.unite = Utils.castView(view, R.id.unite, "field 'unite'", TextView.class);
    uniteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain field bindings like this one get no listener, so they need no private View field and
    // unbind only has to null them in the activity.
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loadingGif, "field 'loadingGif'", GifView.class);
    target.canApplyResultTv = Utils.findRequiredViewAsType(source, R.id.canApplyResultTv, "field 'canApplyResultTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.payPriceLayout, "field 'payPriceLayout' and method 'onViewClicked'");
    target.payPriceLayout = Utils.castView(view, R.id.payPriceLayout, "field 'payPriceLayout'", LinearLayout.class);
    payPriceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.resultLayout = Utils.findRequiredViewAsType(source, R.id.resultLayout, "field 'resultLayout'", LinearLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", ClearEditText.class);
    // The two identity images and their two select texts all get a listener; clicks on any of them
    // arrive at the same onViewClicked.
    view = Utils.findRequiredView(source, R.id.identPositiveImage, "field 'identPositiveImage' and method 'onViewClicked'");
    target.identPositiveImage = Utils.castView(view, R.id.identPositiveImage, "field 'identPositiveImage'", ImageView.class);
    identPositiveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ident1SelectTv, "field 'ident1SelectTv' and method 'onViewClicked'");
    target.ident1SelectTv = Utils.castView(view, R.id.ident1SelectTv, "field 'ident1SelectTv'", TextView.class);
    ident1SelectTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.oppositeImage, "field 'oppositeImage' and method 'onViewClicked'");
    target.oppositeImage = Utils.castView(view, R.id.oppositeImage, "field 'oppositeImage'", ImageView.class);
    oppositeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ident2SelectTv, "field 'ident2SelectTv' and method 'onViewClicked'");
    target.ident2SelectTv = Utils.castView(view, R.id.ident2SelectTv, "field 'ident2SelectTv'", TextView.class);
    ident2SelectTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // provinceText is only displayed, while provinceLayout around it takes the click. cityText and
    // cityLayout below follow the same split.
    target.provinceText = Utils.findRequiredViewAsType(source, R.id.provinceText, "field 'provinceText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.provinceLayout, "field 'provinceLayout' and method 'onViewClicked'");
    target.provinceLayout = Utils.castView(view, R.id.provinceLayout, "field 'provinceLayout'", LinearLayout.class);
    provinceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cityText = Utils.findRequiredViewAsType(source, R.id.cityText, "field 'cityText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cityLayout, "field 'cityLayout' and method 'onViewClicked'");
    target.cityLayout = Utils.castView(view, R.id.cityLayout, "field 'cityLayout'", LinearLayout.class);
    cityLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This block of display-only views is bound in order, and any single missing id aborts the
    // whole constructor with an exception.
    target.businessnameTv = Utils.findRequiredViewAsType(source, R.id.businessnameTv, "field 'businessnameTv'", TextView.class);
    target.validDateTv = Utils.findRequiredViewAsType(source, R.id.validDateTv, "field 'validDateTv'", TextView.class);
    target.priceLineLayout = Utils.findRequiredViewAsType(source, R.id.priceLineLayout, "field 'priceLineLayout'", LinearLayout.class);
    target.costText = Utils.findRequiredViewAsType(source, R.id.costText, "field 'costText'", TextView.class);
    target.freeText = Utils.findRequiredViewAsType(source, R.id.freeText, "field 'freeText'", TextView.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.priceLayout, "field 'priceLayout'", LinearLayout.class);
    target.applyDetaptView = Utils.findRequiredViewAsType(source, R.id.applyDetaptView, "field 'applyDetaptView'", LinearLayout.class);
    target.departNameTv = Utils.findRequiredViewAsType(source, R.id.departNameTv, "field 'departNameTv'", TextView.class);
    target.startDateTxt = Utils.findRequiredViewAsType(source, R.id.startDateTxt, "field 'startDateTxt'", TextView.class);
    target.endDateTxt = Utils.findRequiredViewAsType(source, R.id.endDateTxt, "field 'endDateTxt'", TextView.class);
    target.cityNameTxt = Utils.findRequiredViewAsType(source, R.id.cityNameTxt, "field 'cityNameTxt'", TextView.class);
    target.statusNameTxt = Utils.findRequiredViewAsType(source, R.id.statusNameTxt, "field 'statusNameTxt'", TextView.class);
    target.firstList = Utils.findRequiredViewAsType(source, R.id.firstList, "field 'firstList'", MyExpandableListeView.class);
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.detailLayout, "field 'detailLayout'", LinearLayout.class);
    // vipBtn and payBtn are looked up only for their click handler, which is why the description
    // names no field. Their only reference stays in vipBtnView and payBtnView.
    view = Utils.findRequiredView(source, R.id.vipBtn, "method 'onViewClicked'");
    vipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.payBtn, "method 'onViewClicked'");
    payBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Releases everything the constructor set up. It must be called at most once per binding; the
   * check below turns a second call into an IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields stops it from holding views once they are unbound. Any
    // activity code that reads these fields afterwards gets null.
    target.title = null;
    target.backLayout = null;
    target.unite = null;
    target.loadingGif = null;
    target.canApplyResultTv = null;
    target.payPriceLayout = null;
    target.resultLayout = null;
    target.nameText = null;
    target.nameEdit = null;
    target.identPositiveImage = null;
    target.ident1SelectTv = null;
    target.oppositeImage = null;
    target.ident2SelectTv = null;
    target.provinceText = null;
    target.provinceLayout = null;
    target.cityText = null;
    target.cityLayout = null;
    target.businessnameTv = null;
    target.validDateTv = null;
    target.priceLineLayout = null;
    target.costText = null;
    target.freeText = null;
    target.priceLayout = null;
    target.applyDetaptView = null;
    target.departNameTv = null;
    target.startDateTxt = null;
    target.endDateTxt = null;
    target.cityNameTxt = null;
    target.statusNameTxt = null;
    target.firstList = null;
    target.detailLayout = null;

    // Removing each listener drops the anonymous class that captures target, so the view no longer
    // points back to the activity. The private reference is then nulled as well.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    uniteView.setOnClickListener(null);
    uniteView = null;
    payPriceLayoutView.setOnClickListener(null);
    payPriceLayoutView = null;
    identPositiveImageView.setOnClickListener(null);
    identPositiveImageView = null;
    ident1SelectTvView.setOnClickListener(null);
    ident1SelectTvView = null;
    oppositeImageView.setOnClickListener(null);
    oppositeImageView = null;
    ident2SelectTvView.setOnClickListener(null);
    ident2SelectTvView = null;
    provinceLayoutView.setOnClickListener(null);
    provinceLayoutView = null;
    cityLayoutView.setOnClickListener(null);
    cityLayoutView = null;
    vipBtnView.setOnClickListener(null);
    vipBtnView = null;
    payBtnView.setOnClickListener(null);
    payBtnView = null;

    // Cleared last, so that the null check at the top rejects any later call.
    this.target = null;
  }
}
