/*
 * Clean-up job with a fixed call order: callers first queue uids with remove(), then call run().
 * run() deletes those uids' rows from the apps table. It then finds app rows that point at group
 * ids missing from the groups table and resets them to -1. It notifies observers of the apps URI
 * when anything was queued or reset. Any failure is logged and ends the run early, leaving the
 * later steps undone.
 */
package manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;

import data.DataLimitStore;
import data.NetworkUsageProvider;
import unnamed.AppLog;

/**
 * One-off data clean-up run by the start-up migrations. remove(uid) marks a pseudo-app uid
 * (e.g. 1000 system, 1001 radio) whose rows must go; run() deletes those rows and moves apps
 * whose group no longer exists back to "no group" (-1). The caller reloads the app list after.
 * The two extra constructor arguments (apps store, groups store) may be null.
 */
public class MigrationTask implements Runnable {
    public static final String TAG = "MigrationTask: ";

    public final Context context;
    public final DataLimitStore store;
    /**
     * Filled by remove() before run(); run() reads it but never clears it.
     */
    private final ArrayList<Integer> removedUids = new ArrayList<>();

    public MigrationTask(Context context, DataLimitStore store, Object groups) {
        this.context = context;
        this.store = store;
    }

    /** Marks the uid (of this user) for removal by run(). */
    public void remove(int uid) {
        // The low five digits keep the app part of the uid, and the user part comes from this
        // process: with myUid 1010123 (user 10), remove(1000) queues 1001000.
        removedUids.add(uid % 100000 + android.os.Process.myUid() / 100000 * 100000);
    }

    @Override
    public void run() {
        ContentResolver resolver = context.getContentResolver();
        try {
            for (Integer uid : removedUids) {
                int count = resolver.delete(NetworkUsageProvider.APPS_URI, "uid=?", new String[]{String.valueOf(uid)});
                AppLog.i(TAG + "removed uid " + uid + ": " + count);
            }
            HashSet<Long> groupIds = new HashSet<>();
            // try-with-resources skips closing a null cursor, and the loop condition guards the
            // null case.
            try (Cursor cursor = resolver.query(NetworkUsageProvider.GROUPS_URI, new String[]{"_id"}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    groupIds.add(cursor.getLong(0));
                }
            }
            HashSet<Long> dangling = new HashSet<>();
            // Only rows with a group id of 0 or more are checked; -1 already means no group.
            try (Cursor cursor = resolver.query(NetworkUsageProvider.APPS_URI, new String[]{"app_group_id"},
                    "app_group_id>=?", new String[]{"0"}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    long groupId = cursor.getLong(0);
                    if (!groupIds.contains(groupId)) {
                        dangling.add(groupId);
                    }
                }
            }
            for (Long groupId : dangling) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("app_group_id", -1);
                // One update per missing group id moves every app in that group at once.
                resolver.update(NetworkUsageProvider.APPS_URI, values, "app_group_id=?", new String[]{String.valueOf(groupId)});
            }
            // Notifies even when the deletes matched no rows, as long as some uid was queued.
            if (!removedUids.isEmpty() || !dangling.isEmpty()) {
                resolver.notifyChange(NetworkUsageProvider.APPS_URI, null);
            }
        } catch (Exception e) {
            AppLog.w(TAG + "run: " + e);
        }
    }
}
