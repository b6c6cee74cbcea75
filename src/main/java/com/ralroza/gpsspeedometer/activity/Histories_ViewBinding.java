/*
 * Binds the history screen's list, empty-state text and progress bar onto the Histories activity,
 * using the same ids as the audio selector's layout, after the base binding has set the banner and
 * toolbar.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;

public class Histories_ViewBinding extends BaseActivity_ViewBinding {
  private Histories target;

  @UiThread
  public Histories_ViewBinding(Histories target, View source) {
    super(target, source);

    this.target = target;

    // These lookups are required, so a layout lacking any of the three ids fails at bind time
    // instead of leaving a null field.
    target.mHistoriesList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mHistoriesList'", RecyclerView.class);
    target.mEmptyContent = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContent'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }
}
