// Stand-in for the snackbar library's exit prompt: a working replacement over Material's Snackbar.
package snackbar;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * "Press back again to exit" prompt. Only one prompt shows at a time, whichever builder made it.
 */
public class ActionSnackbarBuilder {
    private static Snackbar current;

    private final Activity activity;
    private int actionColor;
    private Runnable onConfirm;

    public ActionSnackbarBuilder(Activity activity) {
        this.activity = activity;
    }

    public ActionSnackbarBuilder setActionColor(int color) {
        this.actionColor = color;
        return this;
    }

    public ActionSnackbarBuilder setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    /**
     * Shows the prompt and returns true; returns false when this screen's prompt is already
     * showing, so the caller goes on with the back press.
     */
    public boolean show() {
        if (current != null && current.isShownOrQueued()
                && current.getContext() == activity) {
            return false;
        }
        current = Snackbar.make(activity.findViewById(android.R.id.content),
                        "Press back again to exit", Snackbar.LENGTH_LONG)
                .setActionTextColor(actionColor)
                .setAction("Exit", v -> {
                    if (onConfirm != null) onConfirm.run();
                });
        current.show();
        return true;
    }
}
