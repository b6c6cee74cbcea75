// Stand-in for the material preference library's choice row: a tap opens a single-choice dialog
// whose icon comes from DialogManager's config by key; the chosen value is stored and shown.
package com.ralroza.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;

import dialogmanager.DialogManager;

public class MaterialChoicePreference extends MaterialPreference {
    public interface OnInputListener {
        void onInput(String value);
    }

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String defaultValue;
    private OnInputListener inputListener;

    public MaterialChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    @Override
    protected void readAttributes(TypedArray a) {
        entries = a.getTextArray(index(android.R.attr.entries));
        entryValues = a.getTextArray(index(android.R.attr.entryValues));
        defaultValue = a.getString(index(android.R.attr.defaultValue));
        setSummary(entries[indexOfValue(getValue())]);
    }

    public String getValue() {
        return prefs.getString(key, defaultValue);
    }

    private int indexOfValue(String value) {
        return Math.max(0, Arrays.asList(entryValues).indexOf(value));
    }

    public void setValue(String value) {
        prefs.edit().putString(key, value).apply();
        setSummary(entries[indexOfValue(value)]);
    }

    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    private void showDialog() {
        new MaterialAlertDialogBuilder(getContext())
                .setIcon(DialogManager.getInstance().getConfig().getIcon(key))
                .setTitle(titleView.getText())
                .setSingleChoiceItems(entries, indexOfValue(getValue()), (dialog, which) -> {
                    String value = entryValues[which].toString();
                    setValue(value);
                    dialog.dismiss();
                    if (inputListener != null) inputListener.onInput(value);
                })
                .show();
    }
}
