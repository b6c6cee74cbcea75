/*
 * Answers media-store queries in tests from a fixed two-row table, once registered under the media
 * authority with Robolectric.setupContentProvider. A uri ending in a number returns only the row
 * with that id, and any other uri returns both rows. Insert, update and delete change nothing.
 */
package com.ralroza.gpsspeedometer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The device's media store with two audio files: the whole table, or one row by its uri.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Rows as id, artist, title and duration in milliseconds, in the cursor's column order; 65000
     * ms is shown as 1:05 in ScreensTest.
     */
    public static final Object[][] AUDIO = {{7, "Band", "Siren", 3000L}, {3, "Choir", "Bells", 65000L}};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "artist", "title", "duration"});
        for (Object[] row : AUDIO) {
            // Example: a uri ending in /3 keeps only the Bells row, and a table uri whose last
            // segment is not all digits keeps both; projection, selection and sort order are
            // ignored.
            if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == (int) row[0]) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
