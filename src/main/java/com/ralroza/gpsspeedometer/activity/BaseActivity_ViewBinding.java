/*
 * Looks up the optional banner-ad view and toolbar in an inflated layout and stores them on a
 * BaseActivity, and unbind later clears them. Subclass bindings call this constructor first, so
 * these fields are set before any screen-specific lookups.
 */
package com.ralroza.gpsspeedometer.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.ads.BannerAds;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Callers of bannerAds and mToolbar must check for null, since findOptionalViewAsType returns
    // null when the id is absent.
    target.bannerAds = Utils.findOptionalViewAsType(source, R.id.banner_ads, "field 'bannerAds'", BannerAds.class);
    target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and then nulling the field makes a second unbind return early at
    // the null check.
    BaseActivity target = this.target;
    if (target == null) return;
    this.target = null;

    target.bannerAds = null;
    target.mToolbar = null;
  }
}
