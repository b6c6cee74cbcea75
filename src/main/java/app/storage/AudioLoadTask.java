/*
 * Loads the device's audio files off the main thread and hands the list to an optional listener on
 * the main thread. doInBackground queries MediaStore for the id, artist, title and duration of
 * each external audio item with a positive duration, builds an AudioDetail for each row and sorts
 * them by title, ignoring case. onPostExecute passes the result on. An exception during the query,
 * read or sort returns the rows gathered so far, which may be an empty or unsorted list.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import com.ralroza.gpsspeedometer.model.AudioDetail;

import java.util.ArrayList;
import java.util.Collections;

public class AudioLoadTask extends AsyncTask<Void, Void, ArrayList<AudioDetail>> {
    public final AudioLoadListener listener;
    public final ContentResolver resolver;

    public interface AudioLoadListener {
        void onListLoaded(ArrayList<AudioDetail> titles);
    }

    public AudioLoadTask(Context context, AudioLoadListener listener) {
        this.resolver = context.getContentResolver();
        this.listener = listener;
    }

    /**
     * Gives the case-insensitive title order used by the sort. If getTitle returns null this
     * throws NullPointerException, which the outer catch in queryAudioFiles absorbs, so the list
     * comes back unsorted.
     */
    public static int compareByTitle(AudioDetail previousTitle, AudioDetail currentTitle) {
        return previousTitle.getTitle().compareToIgnoreCase(currentTitle.getTitle());
    }

    public ArrayList<AudioDetail> queryAudioFiles(Void... nothing) {
        ArrayList<AudioDetail> titleList = new ArrayList<>();
        try {
            // From API 29 the external volume URI is built by volume name. Older versions use the
            // fixed external content URI.
            Uri externalContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The selection keeps only rows whose duration is above zero, so zero-length entries
            // never appear. No sort order is requested because the sorting happens in memory.
            Cursor cursor = this.resolver.query(externalContentUri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION}, "duration > 0", null, null);
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Column indices are looked up once, before the row loop. All four columns
                        // are in the projection.
                        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(idColumn);
                            String artist = cursor.getString(artistColumn);
                            String title = cursor.getString(titleColumn);
                            long duration = cursor.getLong(durationColumn);
                            titleList.add(new AudioDetail(id, artist, title, duration));
                        }
                        // Runs only when at least one row was read, and sorts the list in place.
                        Collections.sort(titleList, AudioLoadTask::compareByTitle);
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            if (cursor != null) {
                cursor.close();
                return titleList;
            }
            return titleList;
        } catch (Exception e) {
            e.printStackTrace();
            return titleList;
        }
    }

    @Override
    public ArrayList<AudioDetail> doInBackground(Void... nothing) {
        return queryAudioFiles(nothing);
    }

    @Override
    public void onPostExecute(ArrayList<AudioDetail> titleList) {
        deliverResult(titleList);
    }

    public void deliverResult(ArrayList<AudioDetail> titleList) {
        // A null listener is allowed, and the result is then dropped.
        if (this.listener != null) {
            this.listener.onListLoaded(titleList);
        }
    }
}
