// Stand-in for the material preference library: the row every preference shares. Rows read
// android:key, android:title, android:summary, android:defaultValue, android:entries,
// android:entryValues and android:max from the layout and keep their value in the default
// SharedPreferences under the key.
package com.ralroza.mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

public abstract class MaterialPreference extends LinearLayout {
    private static final int[] ATTRS = sortedAttrs();

    protected final String key;
    protected final SharedPreferences prefs;
    protected final LinearLayout textColumn;
    protected final TextView titleView;
    protected final TextView summaryView;

    protected MaterialPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            key = a.getString(index(android.R.attr.key));
            textColumn = new LinearLayout(context);
            textColumn.setOrientation(VERTICAL);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setText(a.getText(index(android.R.attr.title)));
            summaryView = new TextView(context);
            summaryView.setText(a.getText(index(android.R.attr.summary)));
            textColumn.addView(titleView);
            textColumn.addView(summaryView);
            addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            readAttributes(a);
        } finally {
            a.recycle();
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        setBackgroundResource(background.resourceId);
        setClickable(true);
        setFocusable(true);
    }

    protected static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    private static int[] sortedAttrs() {
        int[] attrs = {android.R.attr.key, android.R.attr.title, android.R.attr.summary,
                android.R.attr.defaultValue, android.R.attr.entries, android.R.attr.entryValues,
                android.R.attr.max};
        Arrays.sort(attrs);
        return attrs;
    }

    /**
     * Reads the row's own attributes and adds its own views.
     */
    protected void readAttributes(TypedArray a) {
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
    }

    public void setSummary(int summaryId) {
        setSummary(getResources().getText(summaryId));
    }
}
