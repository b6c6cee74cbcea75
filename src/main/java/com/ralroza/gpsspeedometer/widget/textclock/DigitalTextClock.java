/*
 * Shows the current time as text, choosing its pattern from the device's 12/24-hour setting and
 * two format attributes, and keeps it current while attached. Attaching registers a time broadcast
 * receiver and a system settings observer, and starts a per-second ticker when the pattern has
 * seconds; detaching undoes all three. updateFormat picks the pattern and decides whether the
 * ticker runs, while updateTime renders it in the optional time zone, so every change path ends in
 * those calls.
 */
package com.ralroza.gpsspeedometer.widget.textclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.RemoteViews;

import com.ralroza.gpsspeedometer.R;
import com.ralroza.gpsspeedometer.widget.DigitalTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RemoteViews.RemoteView
public class DigitalTextClock extends DigitalTextView {
    private String format12Hour;

    private String format24Hour;

    /**
     * Set by updateFormat from the constructor on, and never null afterwards because a fixed
     * fallback is always the last choice.
     */
    @ViewDebug.ExportedProperty
    private String currentFormat;

    private String timeZone;
    /**
     * Taken from TimeFormats.hasSeconds on currentFormat; decides whether the per-second ticker
     * runs.
     */
    @ViewDebug.ExportedProperty
    private boolean hasSeconds;
    /**
     * Guards against registering twice and lets updateFormat leave the ticker alone while
     * detached.
     */
    private boolean attachedToWindow;
    /**
     * Settings changes, such as the 24-hour switch, re-pick the pattern and redraw; both onChange
     * overloads do the same.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refreshFormat();
            updateTime();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshFormat();
            updateTime();
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute and keeps formats without seconds current; clock and
     * zone changes also redraw.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            long now = SystemClock.uptimeMillis();
            // Targets the next whole second of uptime: at now = 12345 ms, next = 12345 + (1000 -
            // 345) = 13000.
            long next = now + (1000 - now % 1000);
            getHandler().postAtTime(tickRunnable, next);
        }
    };

    public DigitalTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public DigitalTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.DigitalTextClock);
        try {
            format12Hour = array.getString(R.styleable.DigitalTextClock_format12Hour);
            format24Hour = array.getString(R.styleable.DigitalTextClock_format24Hour);
            timeZone = array.getString(R.styleable.DigitalTextClock_timeZone);
        } finally {
            // Recycled in finally so the styled array is released even if a read throws.
            array.recycle();
        }
        if (format12Hour == null) {
            format12Hour = "h:mm a";
        }
        if (format24Hour == null) {
            format24Hour = "H:mm";
        }
        // false because the view is not yet attached, so there is no ticker to start or stop.
        updateFormat(false);
    }

    @ViewDebug.ExportedProperty
    public String getFormat12Hour() {
        return format12Hour;
    }

    public void setFormat12Hour(String format) {
        format12Hour = format;
        refreshFormat();
        updateTime();
    }

    @ViewDebug.ExportedProperty
    public String getFormat24Hour() {
        return format24Hour;
    }

    public void setFormat24Hour(String format) {
        format24Hour = format;
        refreshFormat();
        updateTime();
    }

    public boolean is24Hour() {
        return DateFormat.is24HourFormat(getContext());
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Only redraws, since neither the pattern nor the ticker depends on the zone.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        updateTime();
    }

    private void refreshFormat() {
        updateFormat(true);
    }

    public String getFormat() {
        return currentFormat;
    }

    private void updateFormat(boolean restartTicker) {
        final String preferred;
        final String alternate;
        final String fallback;

        // The format matching the system setting wins; the other is used if it is null, then a
        // fixed default.
        if (is24Hour()) {
            preferred = format24Hour;
            alternate = format12Hour;
            fallback = "H:mm";
        } else {
            preferred = format12Hour;
            alternate = format24Hour;
            fallback = "h:mm a";
        }

        currentFormat = pickFormat(preferred, alternate, fallback);

        final boolean hadSeconds = hasSeconds;
        hasSeconds = TimeFormats.hasSeconds(currentFormat);

        // Only a change in seconds support affects the ticker: losing seconds cancels pending
        // ticks, gaining them starts the loop at once.
        if (restartTicker && attachedToWindow && hadSeconds != hasSeconds) {
            if (hadSeconds) getHandler().removeCallbacks(tickRunnable);
            else tickRunnable.run();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attachedToWindow) {
            attachedToWindow = true;

            registerTimeReceiver();
            registerSettingsObserver();

            // With seconds the ticker draws immediately and then each second; otherwise the
            // receiver's minute ticks keep the text current.
            if (hasSeconds) {
                tickRunnable.run();
            } else {
                // Does not tick every second, so update the text once
                updateTime();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachedToWindow) {
            unregisterTimeReceiver();
            unregisterSettingsObserver();

            // Pending ticks are removed so none runs after detaching.
            getHandler().removeCallbacks(tickRunnable);
            attachedToWindow = false;
        }
    }

    private void registerTimeReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Broadcasts are delivered on the view's handler, the same thread that sets the text.
        getContext().registerReceiver(timeReceiver, filter, null, getHandler());
    }

    private void registerSettingsObserver() {
        // true also reports changes to any URI below Settings.System.CONTENT_URI.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
    }

    private void unregisterTimeReceiver() {
        getContext().unregisterReceiver(timeReceiver);
    }

    private void unregisterSettingsObserver() {
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    private void updateTime() {
        // A new formatter is built each call using the default locale, and the set zone if any.
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentFormat, Locale.getDefault());
        // A null zone leaves the device's default zone in place, and TimeZone.getTimeZone turns an
        // unknown ID into GMT.
        if (timeZone != null) dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        CharSequence formattedString = dateFormat.format(System.currentTimeMillis());
        setText(formattedString);
    }

    /**
     * Returns the first non-null of the three arguments.
     */
    private static String pickFormat(String preferred, String alternate,
                                     String fallback) {
        String result = preferred;
        if (result == null) {
            result = alternate;
            if (result == null) {
                result = fallback;
            }
        }
        return result;
    }
}
