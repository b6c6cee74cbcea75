/*
 * Keeps finished trips in one SQLite table behind a process-wide helper. getInstance creates the
 * helper once, onCreate makes the table on first open, insertHistory writes one trip,
 * loadHistories turns every row back into a History, and deleteHistories removes trips by id. The
 * database itself is opened lazily by getReadableDatabase and getWritableDatabase of
 * SQLiteOpenHelper on the first read or write.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralroza.gpsspeedometer.model.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores finished trips. One shared instance per process; values are always bound as parameters.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process; getInstance is
     * synchronized so two threads cannot create two helpers.
     */
    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        // Schema version 1 with a null factory, so SQLite uses its default cursor.
        super(context, "histories.db", null, 1);
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static helper does
            // not keep an Activity alive.
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is filled in by SQLite; loadHistories reads the columns back by position, so their
        // order here must match the constructor arguments there.
        db.execSQL("CREATE TABLE histories (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " start_time INTEGER, end_time INTEGER, distance REAL,"
                + " max_speed REAL, min_speed REAL, avg_speed REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertHistory(History history) {
        ContentValues values = new ContentValues();
        values.put("start_time", history.getStartTime());
        values.put("end_time", history.getEndTime());
        values.put("distance", history.getDistance());
        values.put("max_speed", history.getMaxSpeed());
        values.put("min_speed", history.getMinSpeed());
        values.put("avg_speed", history.avgSpeed);
        getWritableDatabase().insert("histories", null, values);
    }

    /**
     * Reads every trip; the list sorts them. Stops early when the task is cancelled.
     */
    public List<History> loadHistories(ListLoadTask task) {
        List<History> histories = new ArrayList<>();
        // Null columns select every column in table order, so index 0 is id and index 6 is
        // avg_speed; try-with-resources closes the cursor even when the loop stops early.
        try (Cursor cursor = getReadableDatabase().query("histories", null, null, null,
                null, null, null)) {
            // Cancellation is checked once per row, so a cancelled task returns the rows read so
            // far instead of an empty list.
            while (cursor.moveToNext() && !task.isCancelled()) {
                histories.add(new History(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5),
                        cursor.getDouble(6)));
            }
        }
        return histories;
    }

    public void deleteHistories(List<History> histories) {
        SQLiteDatabase db = getWritableDatabase();
        for (History history : histories) {
            // One delete per trip, matching the id bound as a parameter; an empty list deletes
            // nothing and an id not in the table deletes no row.
            db.delete("histories", "id = ?", new String[]{Integer.toString(history.getId())});
        }
    }
}
