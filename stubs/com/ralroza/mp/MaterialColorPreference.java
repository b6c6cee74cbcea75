// Stand-in for the material preference library's colour row: a tap opens a palette; the picked
// colour is stored as an int and shown in the row's swatch.
package com.ralroza.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MaterialColorPreference extends MaterialPreference {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800};
    private static final String[] NAMES = {"White", "Black", "Red", "Green", "Blue", "Yellow",
            "Cyan", "Magenta", "Grey", "Orange"};

    private View swatch;
    private int defaultColor;

    public MaterialColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    @Override
    protected void readAttributes(TypedArray a) {
        defaultColor = a.getColor(index(android.R.attr.defaultValue), Color.BLACK);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        swatch = new View(getContext());
        swatch.setBackgroundColor(getColor());
        addView(swatch, new LayoutParams(size, size));
    }

    public int getColor() {
        return prefs.getInt(key, defaultColor);
    }

    public void setColor(int color) {
        prefs.edit().putInt(key, color).apply();
        swatch.setBackgroundColor(color);
    }

    private void showDialog() {
        CharSequence[] items = new CharSequence[COLORS.length];
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            SpannableString item = new SpannableString("\u25A0 " + NAMES[i]);
            item.setSpan(new ForegroundColorSpan(COLORS[i]), 0, 1, 0);
            items[i] = item;
            if (COLORS[i] == getColor()) checked = i;
        }
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(titleView.getText())
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    setColor(COLORS[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
