/*
 * Connects a HistoryViewHolder to its row layout: the constructor looks up seven required views by
 * id and stores each in the matching holder field, and unbind clears the same fields.
 */
package com.ralroza.gpsspeedometer.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;

public class HistoryAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.HistoryViewHolder target;

  @UiThread
  public HistoryAdapter$HistoryViewHolder_ViewBinding(HistoryAdapter.HistoryViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if source has no view with that id or it is of another type, and the
    // quoted field name appears in the error, so a layout that loses an id fails when the holder
    // is built.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_max_speed, "field 'tvMaxSpeed'", TextView.class);
    target.tvMinSpeed = Utils.findRequiredViewAsType(source, R.id.tv_min_speed, "field 'tvMinSpeed'", TextView.class);
    target.tvAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_avg_speed, "field 'tvAvgSpeed'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.HistoryViewHolder target = this.target;
    if (target == null) return;
    // Target is cleared before the fields, so a repeated unbind returns early.
    this.target = null;

    target.checkBox = null;
    target.tvTime = null;
    target.tvDistance = null;
    target.tvMaxSpeed = null;
    target.tvMinSpeed = null;
    target.tvAvgSpeed = null;
    target.ivShare = null;
  }
}
