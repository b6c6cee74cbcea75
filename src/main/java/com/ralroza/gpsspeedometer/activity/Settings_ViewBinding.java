/*
 * Wires the settings screen by binding the preference screen, the warning-sound choice and the
 * premium-purchase preference onto the Settings activity. It then attaches a click listener to
 * seven preference rows, and each listener forwards to one no-argument method on the activity.
 * Base fields are bound first through the superclass constructor. Each clicked row view is also
 * kept in a field of this binding.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.mp.MaterialChoicePreference;
import com.ralroza.mp.MaterialPreferenceScreen;
import com.ralroza.mp.MaterialStandardPreference;

public class Settings_ViewBinding extends BaseActivity_ViewBinding {
  private Settings target;

  private View viewBuyPremium;

  private View viewHelp;

  private View viewCustomColors;

  private View viewMoreApps;

  private View viewRateApp;

  private View viewShareApp;

  private View viewPrivacyPolicy;

  @UiThread
  public Settings_ViewBinding(final Settings target, View source) {
    super(target, source);

    this.target = target;

    target.mMaterialPreferenceScreen = Utils.findRequiredViewAsType(source, R.id.preference_screen, "field 'mMaterialPreferenceScreen'", MaterialPreferenceScreen.class);
    target.mWarningSoundPreference = Utils.findRequiredViewAsType(source, R.id.warning_sound, "field 'mWarningSoundPreference'", MaterialChoicePreference.class);
    View view;
    // findRequiredView only checks that the view is present, and the castView that follows checks
    // its type, so this row is both stored as a field and given a click handler.
    view = Utils.findRequiredView(source, R.id.pref_buy_premium, "field 'mRemoveAdsPreference' and method 'buyPremium'");
    target.mRemoveAdsPreference = Utils.castView(view, R.id.pref_buy_premium, "field 'mRemoveAdsPreference'", MaterialStandardPreference.class);
    viewBuyPremium = view;
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been dispatched, so a quick double tap starts buyPremium once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyPremium();
      }
    });
    // The remaining rows are looked up only for their click handlers, and no activity field is set
    // for them.
    view = Utils.findRequiredView(source, R.id.pref_help, "method 'showHelp'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_custom_colors, "method 'onPrefCustomColorsClicked'");
    viewCustomColors = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrefCustomColorsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_more_apps, "method 'showMoreApps'");
    viewMoreApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMoreApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_rate_app, "method 'rateApp'");
    viewRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rateApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_share_app, "method 'shareApp'");
    viewShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.pref_privacy_policy, "method 'privacyPolicy'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyPolicy();
      }
    });
  }
}
