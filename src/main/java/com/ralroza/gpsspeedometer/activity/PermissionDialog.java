package com.ralroza.gpsspeedometer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.gpsspeedometer.R;

import dialogs.ConfirmDialogBuilder;

/**
 * Guide shown over the system overlay-permission screen: one message and OK, then it closes.
 */
public class PermissionDialog extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no layout of its own. Dismissing the dialog, by OK or by back, finishes
        // it, so no empty screen is left behind.
        new ConfirmDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_info)
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
