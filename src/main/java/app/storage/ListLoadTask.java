/*
 * Loads history records from HistoryDatabase on a background thread and delivers the list to an
 * optional listener on the main thread. The Context constructor resolves the database through
 * HistoryDatabase.getInstance, and the load call receives the task itself.
 */
package app.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ListLoadTask extends AsyncTask<Void, Void, List> {
    public final HistoryDatabase helper;
    public final ListLoadListener listener;

    public interface ListLoadListener {
        void onListLoaded(List records);
    }

    public ListLoadTask(HistoryDatabase helper, ListLoadListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    public List loadList(Void... nothing) {
        return this.helper.loadHistories(this);
    }

    @Override
    public List doInBackground(Void... nothing) {
        return loadList(nothing);
    }

    @Override
    public void onPostExecute(List list) {
        deliverResult(list);
    }

    public void deliverResult(List list) {
        // A null listener is allowed, and the loaded list is then dropped.
        if (this.listener != null) {
            this.listener.onListLoaded(list);
        }
    }

    public ListLoadTask(Context context, ListLoadListener listener) {
        this(HistoryDatabase.getInstance(context), listener);
    }
}
