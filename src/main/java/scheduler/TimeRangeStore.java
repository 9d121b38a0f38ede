/*
 * Reads, adds and deletes block-schedule time ranges through the content resolver, using the
 * provider's scheduler URI and the column names declared here. getAll turns each row into a
 * TimeRangeItem, insert flattens an item into ContentValues, and delete removes one row by id.
 * Insert and delete both call notifyChange on the scheduler URI so observers of that URI hear
 * about the change. Each method catches its own failures, logs them, and returns an empty list, -1
 * or 0.
 */
package scheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import data.NetworkUsageProvider;

import dev.soldavo.android.netblocker.scheduler.model.TimeRangeItem;

import java.util.ArrayList;

import unnamed.AppLog;

/** Reads the stored block-schedule ranges from the provider's scheduler table. */
public class TimeRangeStore {
    public static final String COL_ID = "_id";
    public static final String COL_START_HOUR = "start_hour";
    public static final String COL_START_MINUTE = "start_minute";
    public static final String COL_END_HOUR = "end_hour";
    public static final String COL_END_MINUTE = "end_minute";
    public static final String COL_DATE = "date_ms";
    public static final String COL_DATE_DAY_OF_WEEK = "date_day_of_week";
    public static final String COL_DAYS_OF_WEEK = "days_of_week";

    /**
     * Used only to reach the content resolver, and kept for the whole life of the store.
     */
    public final Context context;

    public TimeRangeStore(Context context) {
        this.context = context;
    }

    /** Every stored row, in id order; empty when the table cannot be read. */
    public ArrayList<TimeRangeItem> getAll() {
        ArrayList<TimeRangeItem> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Passing null for the projection asks for every column. Rows come back sorted by
            // ascending id.
            cursor = context.getContentResolver().query(NetworkUsageProvider.schedulerUri, null, null, null, COL_ID + " ASC");
            // A resolver can return a null cursor, for example when the provider cannot be
            // reached. The caller then gets an empty list, and the finally block skips closing.
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                // A missing or null column falls back to a default: -1 for the id and the four
                // time fields, 0 for the date and its day of week, and null for the days string.
                // The int fields are narrowed from long.
                result.add(new TimeRangeItem(
                        getLong(cursor, COL_ID, -1L),
                        (int) getLong(cursor, COL_START_HOUR, -1L),
                        (int) getLong(cursor, COL_START_MINUTE, -1L),
                        (int) getLong(cursor, COL_END_HOUR, -1L),
                        (int) getLong(cursor, COL_END_MINUTE, -1L),
                        getLong(cursor, COL_DATE, 0L),
                        (int) getLong(cursor, COL_DATE_DAY_OF_WEEK, 0L),
                        getString(cursor, COL_DAYS_OF_WEEK)));
            }
        } catch (Exception e) {
            AppLog.e("TimeRangeStore: getAll: " + e);
        } finally {
            // The finally block closes the cursor on every path, including the early return and a
            // failed row read.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Stores a new range; its days are saved as seven comma-separated values. Returns the row id or -1. */
    public long insert(TimeRangeItem item) {
        ContentValues values = new ContentValues();
        values.put(COL_START_HOUR, item.startHour);
        values.put(COL_START_MINUTE, item.startMinute);
        values.put(COL_END_HOUR, item.endHour);
        values.put(COL_END_MINUTE, item.endMinute);
        values.put(COL_DATE, item.dateMs);
        values.put(COL_DATE_DAY_OF_WEEK, item.dateDayOfWeek);
        // The string always holds seven values. A null daysOfWeek gives "0,0,0,0,0,0,0". A
        // non-null array must have at least seven entries, because the loop indexes 0..6 before
        // the try block.
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                days.append(',');
            }
            days.append(item.daysOfWeek == null ? 0 : item.daysOfWeek[i]);
        }
        values.put(COL_DAYS_OF_WEEK, days.toString());
        try {
            android.net.Uri uri = context.getContentResolver().insert(NetworkUsageProvider.schedulerUri, values);
            if (uri == null) {
                return -1L;
            }
            // The new row id is taken from the last path segment of the returned URI and written
            // back into the item. If that segment is not a number, the exception is caught below,
            // the method returns -1, and item.id stays unchanged.
            item.id = Long.parseLong(uri.getLastPathSegment());
            context.getContentResolver().notifyChange(NetworkUsageProvider.schedulerUri, null);
            return item.id;
        } catch (Exception e) {
            AppLog.e("TimeRangeStore: insert: " + e);
            return -1L;
        }
    }

    /** Deletes the stored range with this id; returns the number of rows removed. */
    public int delete(long id) {
        try {
            // The id is passed as a selection argument, not joined into the where clause.
            int count = context.getContentResolver().delete(NetworkUsageProvider.schedulerUri, COL_ID + "=?",
                    new String[]{Long.toString(id)});
            // Observers are notified even when no row matched and count is 0.
            context.getContentResolver().notifyChange(NetworkUsageProvider.schedulerUri, null);
            return count;
        } catch (Exception e) {
            AppLog.e("TimeRangeStore: delete: " + e);
            return 0;
        }
    }

    /**
     * Returns def when the cursor has no such column or the value is SQL NULL. This lets rows that
     * lack newer columns still load.
     */
    private static long getLong(Cursor cursor, String column, long def) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
