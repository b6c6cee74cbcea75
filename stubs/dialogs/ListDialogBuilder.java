// Stand-in for the dialog library's list dialog: one tap picks an entry and closes the dialog.
package dialogs;

import android.content.Context;

public class ListDialogBuilder extends DialogBuilder<ListDialogBuilder> {
    public interface OnItemSelectedListener {
        void onItemSelected(int which, String entry);
    }

    public ListDialogBuilder(Context context) {
        super(context);
    }

    public ListDialogBuilder setItems(String[] entries, OnItemSelectedListener listener) {
        builder.setItems(entries, (dialog, which) -> listener.onItemSelected(which, entries[which]));
        return this;
    }
}
