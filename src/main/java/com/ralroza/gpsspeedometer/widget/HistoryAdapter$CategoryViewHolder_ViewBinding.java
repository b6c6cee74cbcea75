/*
 * Connects a CategoryViewHolder to its layout: the constructor looks up the required item_category
 * view and stores it in the holder's category field, and unbind clears that field again.
 */
package com.ralroza.gpsspeedometer.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;

public class HistoryAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.CategoryViewHolder target;

  @UiThread
  public HistoryAdapter$CategoryViewHolder_ViewBinding(HistoryAdapter.CategoryViewHolder target, View source) {
    this.target = target;

    target.category = Utils.findRequiredViewAsType(source, R.id.item_category, "field 'category'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.CategoryViewHolder target = this.target;
    // A second unbind finds target already null and returns, so unbinding twice does nothing.
    if (target == null) return;
    this.target = null;

    target.category = null;
  }
}
