/*
 * Shows the help layout. Clicking an image opens a dialog with a full-width copy of that image's
 * drawable, and tapping the copy closes the dialog.
 */
package com.ralroza.gpsspeedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.ralroza.gpsspeedometer.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class Help extends BaseActivity {
    public static void dismissDialog(final AlertDialog dialog, final View view) {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    /**
     * The clicked view must be an ImageView or the cast fails. The copy reuses its drawable, and
     * adjustViewBounds keeps the aspect ratio at full width.
     */
    public void showHelpImageDialog(final View v) {
        final ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(((ImageView) v).getDrawable());
        imageView.setAdjustViewBounds(true);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(imageView)
                .show();
        // Attached after show() so the listener can refer to the dialog that was created.
        imageView.setOnClickListener(view -> Help.dismissDialog(dialog, view));
    }
}
