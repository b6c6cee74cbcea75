// Stand-in for the dialog library's custom dialog: a dialog around the caller's layout.
package dialogs;

import android.content.Context;

public class CustomDialogBuilder extends DialogBuilder<CustomDialogBuilder> {
    public CustomDialogBuilder(Context context) {
        super(context);
    }

    public CustomDialogBuilder setView(int layoutId) {
        builder.setView(layoutId);
        return this;
    }
}
