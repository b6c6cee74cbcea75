/*
 * Binds the speed display screen onto the SpeedDisplay activity after the base binding has set the
 * banner and toolbar. This covers the content layout, the clock, the speed, unit, distance and
 * status text views, and four image buttons. Each button gets a debouncing click listener that
 * forwards to the activity, and its view is also kept in a field of this binding. Lookups are
 * required, so a missing id or a wrong view type fails when binding.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.widget.textclock.DigitalTextClock;

public class SpeedDisplay_ViewBinding extends BaseActivity_ViewBinding {
  private SpeedDisplay target;

  private View viewBtnMore;

  private View viewBtnScreenRotation;

  private View viewBtnResetDisplay;

  private View viewBtnMinimize;

  @UiThread
  public SpeedDisplay_ViewBinding(final SpeedDisplay target, View source) {
    super(target, source);

    this.target = target;

    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'mRelativeLayout'", RelativeLayout.class);
    View view;
    // The more button passes the clicked view to onBtnMoreClicked, unlike the minimize handler,
    // which takes no argument.
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'mBtnMore' and method 'onBtnMoreClicked'");
    target.mBtnMore = Utils.castView(view, R.id.btn_more, "field 'mBtnMore'", ImageButton.class);
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMoreClicked(p0);
      }
    });
    // The rotation and reset buttons share onClick and both pass the clicked view, so onClick
    // receives the view it must use to tell which button was pressed.
    view = Utils.findRequiredView(source, R.id.btn_screen_rotation, "field 'mBtnScreenRotation' and method 'onClick'");
    target.mBtnScreenRotation = Utils.castView(view, R.id.btn_screen_rotation, "field 'mBtnScreenRotation'", ImageButton.class);
    viewBtnScreenRotation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset_display, "field 'mBtnResetDisplay' and method 'onClick'");
    target.mBtnResetDisplay = Utils.castView(view, R.id.btn_reset_display, "field 'mBtnResetDisplay'", ImageButton.class);
    viewBtnResetDisplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These text and clock views are bound without listeners, and only the buttons receive click
    // handlers.
    target.mDigitalTextClock = Utils.findRequiredViewAsType(source, R.id.text_clock, "field 'mDigitalTextClock'", DigitalTextClock.class);
    target.mSpeedView = Utils.findRequiredViewAsType(source, R.id.speed, "field 'mSpeedView'", TextView.class);
    target.mSpeedUnitView = Utils.findRequiredViewAsType(source, R.id.speed_unit, "field 'mSpeedUnitView'", TextView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mDistanceView'", TextView.class);
    target.mSpeedStatusView = Utils.findRequiredViewAsType(source, R.id.speed_status, "field 'mSpeedStatusView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_minimize, "field 'mBtnMinimize' and method 'onBtnMinimizeClicked'");
    target.mBtnMinimize = Utils.castView(view, R.id.btn_minimize, "field 'mBtnMinimize'", ImageButton.class);
    viewBtnMinimize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMinimizeClicked();
      }
    });
  }
}
