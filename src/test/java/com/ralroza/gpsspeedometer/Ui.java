/*
 * Static helpers that let the tests read and act like a user: they find views and texts in a view
 * tree, fetch the alert dialog that is showing, and tap views or list rows. Both tap helpers call
 * AndroidHost.idle afterwards, so callers assert only after that idle step.
 */
package com.ralroza.gpsspeedometer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What a user sees and taps: texts, dialogs, list rows.
 */
public final class Ui {
    private Ui() {
    }

    public static String text(Activity activity, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static AlertDialog latestDialog() {
        // Returns null when the latest dialog is not an AlertDialog or has been dismissed. After a
        // dialog closes, callers get null rather than the old dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Every text the view shows, its children's included.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The walk is depth-first with each view before its children, so a row's title comes
        // before its summary. Only the TextView's own visibility is checked, so text inside a
        // hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Dialog dialog) {
        // Collects from the dialog's whole window, including its title, message, list and buttons.
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * The first view under root, root included, that matches.
     */
    public static View find(View root, Predicate<View> match) {
        // The search is depth-first with each view before its children, so "first" means first in
        // that order. It returns null when nothing matches.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void clickItem(ListView list, int position) {
        // The row view is built fresh from the adapter with nothing to reuse, so a row can be
        // clicked even if it is not laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        AndroidHost.idle();
    }

    public static void click(View view) {
        view.performClick();
        AndroidHost.idle();
    }
}
