/*
 * Shows the custom color layout; the inherited setContentView adds toolbar and banner handling.
 */
package com.ralroza.gpsspeedometer.activity;

import android.os.Bundle;

import com.ralroza.gpsspeedometer.R;

public class CustomColor extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_color);
    }
}
