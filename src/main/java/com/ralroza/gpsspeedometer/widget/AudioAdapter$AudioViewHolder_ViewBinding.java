/*
 * Assigns each view of one audio list row to the matching field of its view holder when given the
 * row's root view. unbind clears those fields and drops the holder reference, so the views are no
 * longer reachable through the holder. No listeners are attached, so unbinding only has to null
 * out fields.
 */
package com.ralroza.gpsspeedometer.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralroza.gpsspeedometer.R;

public class AudioAdapter$AudioViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.AudioViewHolder target;

  @UiThread
  public AudioAdapter$AudioViewHolder_ViewBinding(AudioAdapter.AudioViewHolder target,
      View source) {
    this.target = target;

    target.iconContainer = butterknife.internal.Utils.b(source, R.id.item_icon_container, "field 'iconContainer'", RelativeLayout.class);
    target.play = butterknife.internal.Utils.b(source, R.id.item_play, "field 'play'", ImageView.class);
    target.equalizer = butterknife.internal.Utils.b(source, R.id.item_equalizer, "field 'equalizer'", ImageView.class);
    target.title = butterknife.internal.Utils.b(source, R.id.item_title, "field 'title'", TextView.class);
    target.description = butterknife.internal.Utils.b(source, R.id.item_description, "field 'description'", TextView.class);
    // The divider is looked up as a plain View because only its background colour is changed
    // later.
    target.divider = butterknife.internal.Utils.findRequiredView(source, R.id.item_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    AudioAdapter.AudioViewHolder target = this.target;
    // After the first unbind the target is null, so later calls do nothing.
    if (target == null) return;
    this.target = null;

    target.iconContainer = null;
    target.play = null;
    target.equalizer = null;
    target.title = null;
    target.description = null;
    target.divider = null;
  }
}
