/*
 * Shared base for the app's screens. It creates an ActivityHelper in onCreate. Whenever a layout
 * is set, it wires an optional toolbar with an up arrow and looks up an optional banner ad view.
 * That banner is paused, resumed and destroyed with the activity, and each resume reapplies the
 * keep-screen-on setting.
 */
package com.ralroza.gpsspeedometer.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.ads.BannerAds;
import com.ralroza.gpsspeedometer.util.Utils;

import helper.ActivityHelper;

public abstract class BaseActivity extends AppCompatActivity {
    public ActivityHelper helper;

    /**
     * Null when the layout has no banner_ads view, which is why every use checks for null first.
     */
    public BannerAds bannerAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ActivityHelper(this);
    }

    @Override
    public void onDestroy() {
        if (bannerAds != null) {
            bannerAds.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar's up arrow just finishes the screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (bannerAds != null) {
            bannerAds.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.applyKeepScreenOn(this);
        if (bannerAds != null) {
            bannerAds.resume();
        }
    }

    /**
     * Prepares the helper only when it is not ready, so repeated calls do not prepare it again.
     */
    public void checkPremium() {
        if (!helper.isReady()) {
            helper.prepare();
        }
    }

    public void setAdsEnabled(boolean visible) {
        if (bannerAds != null) {
            bannerAds.setShowAds(visible);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final Toolbar toolbarView = findViewById(R.id.toolbar);
        if (toolbarView != null) {
            setSupportActionBar(toolbarView);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Looked up after super.setContentView so the view exists; a subclass must set its layout
        // through this method for the banner to be managed.
        bannerAds = findViewById(R.id.banner_ads);
    }

    public void performAction(ActivityHelper.Listener listener) {
        helper.addListener(listener);
    }

    public void addListenerWithFlag(boolean isCreation, ActivityHelper.Listener listener) {
        helper.addListenerWithFlag(isCreation, listener);
    }
}
