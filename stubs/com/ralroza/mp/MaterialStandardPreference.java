// Stand-in for the material preference library's plain row: a title and a summary; the screen sets
// its click listener.
package com.ralroza.mp;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialStandardPreference extends MaterialPreference {
    public MaterialStandardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
