/*
 * Binds the audio-selection screen's list, empty-state text and progress bar from an inflated view
 * tree onto fields of the AudioSelector activity, after the base binding has set the optional
 * banner and toolbar.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;

public class AudioSelector_ViewBinding extends BaseActivity_ViewBinding {
  private AudioSelector target;

  @UiThread
  public AudioSelector_ViewBinding(AudioSelector target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted string
    // names the field in that error.
    target.mAudiosList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mAudiosList'", RecyclerView.class);
    target.mEmptyContent = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContent'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }
}
