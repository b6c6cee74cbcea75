/*
 * Hosts one Google Mobile Ads banner in a vertical, horizontally centred LinearLayout. The AdView
 * is built on the first allowed loadAd call, sized to the screen width as an adaptive anchored
 * banner, and reused for every later request. The showAds and paused flags decide whether loadAd
 * may run, and setShowAds, pause and resume change them. The listener reloads after an ad is
 * closed and retries once after a failed load. The host should pass its lifecycle events on to
 * pause, resume and destroy.
 */
package com.ralroza.gpsspeedometer.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import billing.ConnectionMonitor;

public class BannerAds extends LinearLayout {
    public boolean showAds = true;
    public boolean paused;
    public AdView adView;
    public boolean loadFailed;

    public BannerAds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // When ConnectionMonitor.isPremium returns true, no request is made here and adView stays
        // null.
        if (!ConnectionMonitor.isPremium(context)) loadAd();
    }

    private AdSize getAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the width from pixels to dp. For example, a 1080-pixel-wide display at density
        // 2.75 gives 1080 / 2.75 ≈ 392.7, which is truncated to 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    public void loadAd() {
        // Nothing loads while ads are hidden or between pause() and resume().
        if (!showAds || paused) return;
        // The view, its listener and its ad size are set up only once, so the size from the first
        // call is kept for every later request.
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(getAdSize());
            addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Retry only once after a failed load
                    if (!loadFailed) {
                        // loadFailed is never cleared, so each BannerAds instance retries
                        // automatically at most once in its lifetime.
                        loadFailed = true;
                        loadAd();
                    }
                }

                @Override
                public void onAdClosed() {
                    loadAd();
                }

                @Override
                public void onAdLoaded() {
                    if (paused) return;
                    if (showAds) adView.setVisibility(VISIBLE);
                }
            });
        }
        // Hidden for every request; only onAdLoaded makes it visible again, and
        // only when not paused and showAds is true.
        adView.setVisibility(GONE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        // Showing makes an existing view visible at once, but the loadAd below then hides it again
        // until the new request reaches onAdLoaded. When hiding, loadAd returns early because
        // showAds is false.
        if (adView != null) adView.setVisibility(showAds ? VISIBLE : GONE);
        if (!ConnectionMonitor.isPremium(getContext())) loadAd();
    }

    public void pause() {
        paused = true;
        if (adView != null) adView.pause();
    }

    public void resume() {
        paused = false;
        // Resumes only the view's own lifecycle and does not request a new ad.
        if (adView != null) adView.resume();
    }

    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
