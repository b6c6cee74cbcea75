// Stand-in for the dialog library's builders: a working replacement over MaterialAlertDialogBuilder.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Base of the dialog builders. It wraps a MaterialAlertDialogBuilder rather than extending it, so
 * each setter returns the caller's own builder type.
 */
@SuppressWarnings("unchecked")
public abstract class DialogBuilder<T extends DialogBuilder<T>> {
    protected final MaterialAlertDialogBuilder builder;

    protected DialogBuilder(Context context) {
        builder = new MaterialAlertDialogBuilder(context);
    }

    public T setIcon(int iconId) {
        builder.setIcon(iconId);
        return (T) this;
    }

    public T setTitle(int titleId) {
        builder.setTitle(titleId);
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        builder.setTitle(title);
        return (T) this;
    }

    public T setMessage(int messageId) {
        builder.setMessage(messageId);
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        builder.setMessage(message);
        return (T) this;
    }

    public T setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return (T) this;
    }

    public T setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return (T) this;
    }

    public T setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return (T) this;
    }

    public T setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return (T) this;
    }

    public T setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return (T) this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
