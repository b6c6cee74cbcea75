/*
 * Binds the three colour-preference widgets of the custom-colour screen, for background, normal
 * text and unsafe text, onto the CustomColor activity, after the base binding has handled the
 * banner and toolbar.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.mp.MaterialColorPreference;

public class CustomColor_ViewBinding extends BaseActivity_ViewBinding {
  private CustomColor target;

  @UiThread
  public CustomColor_ViewBinding(CustomColor target, View source) {
    super(target, source);

    this.target = target;

    // These are required lookups: a missing id, or a view that is not a MaterialColorPreference,
    // throws at bind time.
    target.mPrefBackgroundColor = Utils.findRequiredViewAsType(source, R.id.pref_background_color, "field 'mPrefBackgroundColor'", MaterialColorPreference.class);
    target.mNormalTextColor = Utils.findRequiredViewAsType(source, R.id.pref_normal_text_color, "field 'mNormalTextColor'", MaterialColorPreference.class);
    target.mUnsafeTextColor = Utils.findRequiredViewAsType(source, R.id.pref_unsafe_text_color, "field 'mUnsafeTextColor'", MaterialColorPreference.class);
  }
}
