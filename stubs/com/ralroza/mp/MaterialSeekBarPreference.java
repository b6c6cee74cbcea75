// Stand-in for the material preference library's seek bar row: the bar stores its progress.
package com.ralroza.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MaterialSeekBarPreference extends MaterialPreference {
    public SeekBar seekBar;

    public MaterialSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void readAttributes(TypedArray a) {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(a.getInt(index(android.R.attr.max), 100));
        seekBar.setProgress(prefs.getInt(key, a.getInt(index(android.R.attr.defaultValue), 0)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) prefs.edit().putInt(key, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        textColumn.addView(seekBar);
    }
}
