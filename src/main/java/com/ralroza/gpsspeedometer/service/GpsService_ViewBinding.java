/*
 * Wires the service's views to its fields and click handler when given the inflated root view, and
 * undoes that wiring in unbind. The expand and close buttons both get a click listener that calls
 * onViewClickedClick, and the three text views are assigned directly. The binding keeps the target
 * and both button views so that unbind can later clear the service's fields and detach the
 * listeners. After unbind the object holds no references and cannot be reused.
 */
package com.ralroza.gpsspeedometer.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.ralroza.gpsspeedometer.R;

public class GpsService_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind call return early instead of clearing
   * fields again.
   */
  private GpsService target;

  /**
   * Kept only so unbind can remove the listener that was attached to this button.
   */
  private View expandButtonView;

  private View closeButtonView;

  @UiThread
  public GpsService_ViewBinding(final GpsService target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_expand, "field 'mBtnExpand' and method 'onViewClickedClick'");
    target.mBtnExpand = butterknife.internal.Utils.c(view, R.id.btn_expand, "field 'mBtnExpand'", ImageView.class);
    expandButtonView = view;
    // Both buttons route to the same handler method, so onViewClickedClick must tell them apart by
    // the clicked view, for example by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClickedClick(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onViewClickedClick'");
    target.mBtnClose = butterknife.internal.Utils.c(view, R.id.btn_close, "field 'mBtnClose'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClickedClick(p0);
      }
    });
    target.mDistanceView = butterknife.internal.Utils.b(source, R.id.distance, "field 'mDistanceView'", TextView.class);
    target.mSpeedView = butterknife.internal.Utils.b(source, R.id.speed, "field 'mSpeedView'", TextView.class);
    target.mSpeedUnitView = butterknife.internal.Utils.b(source, R.id.speed_unit, "field 'mSpeedUnitView'", TextView.class);
  }

  @Override
  public void unbind() {
    GpsService target = this.target;
    // A repeated unbind stops here, so the button views, already nulled, are never dereferenced
    // twice.
    if (target == null) return;
    this.target = null;

    target.mBtnExpand = null;
    target.mBtnClose = null;
    target.mDistanceView = null;
    target.mSpeedView = null;
    target.mSpeedUnitView = null;

    // The click listeners hold the service, so they are dropped with the views.
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
