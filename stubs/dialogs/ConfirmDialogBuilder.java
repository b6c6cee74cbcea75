// Stand-in for the dialog library's confirm dialog: a message with buttons.
package dialogs;

import android.content.Context;

public class ConfirmDialogBuilder extends DialogBuilder<ConfirmDialogBuilder> {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }
}
