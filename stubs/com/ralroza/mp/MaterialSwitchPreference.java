// Stand-in for the material preference library's switch row: a tap flips the stored boolean.
package com.ralroza.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

public class MaterialSwitchPreference extends MaterialPreference {
    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    private final List<OnCheckedListener> checkedListeners = new ArrayList<>();
    private SwitchCompat switchView;

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setChecked(!isChecked()));
    }

    @Override
    protected void readAttributes(TypedArray a) {
        switchView = new SwitchCompat(getContext());
        switchView.setClickable(false);
        switchView.setChecked(prefs.getBoolean(key, a.getBoolean(index(android.R.attr.defaultValue), false)));
        addView(switchView);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
        prefs.edit().putBoolean(key, checked).apply();
        for (OnCheckedListener listener : checkedListeners) listener.onChecked(checked);
    }

    public void addOnCheckedListener(OnCheckedListener listener) {
        checkedListeners.add(listener);
    }
}
