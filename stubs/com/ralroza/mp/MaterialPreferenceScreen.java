// Stand-in for the material preference library's screen: a column of preference rows, where a
// switch row can show or hide other rows.
package com.ralroza.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class MaterialPreferenceScreen extends LinearLayout {
    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The dependent rows show while the switch row is checked (showWhenChecked true) or while it
     * is not (false), now and after every change.
     */
    public void setVisibilityController(int controllerId, List<Integer> dependentIds,
                                        boolean showWhenChecked) {
        MaterialSwitchPreference controller = findViewById(controllerId);
        MaterialSwitchPreference.OnCheckedListener listener = checked -> {
            for (int id : dependentIds) {
                findViewById(id).setVisibility(checked == showWhenChecked ? View.VISIBLE : View.GONE);
            }
        };
        controller.addOnCheckedListener(listener);
        listener.onChecked(controller.isChecked());
    }
}
