/*
 * Reads every row of the app_groups table through the content provider, ordered by _id, and turns
 * each row into an AppGroup.
 */
package unnamed;

import data.NetworkUsageProvider;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The app_groups table through the provider.
 */
public final class GroupDatabase {
    public static final String logTag = "GroupDatabase:";
    public static final String TAG = logTag;

    public final Context context;

    public GroupDatabase(Context context) {
        this.context = context;
    }

    /**
     * Every group in table order; an empty list on failure.
     */
    public ArrayList<AppGroup> getGroups() {
        final ArrayList<AppGroup> groups = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver()
                .query(NetworkUsageProvider.GROUPS_URI, null, null, null, "_id ASC")) {
            if (cursor != null) {
                // Indexes are looked up once per query. A missing name or default_id column yields
                // null or 0 rather than an error, while _id is read directly.
                final int idIndex = cursor.getColumnIndex("_id");
                final int nameIndex = cursor.getColumnIndex("name");
                final int defaultIndex = cursor.getColumnIndex("default_id");
                while (cursor.moveToNext()) {
                    groups.add(new AppGroup(
                            cursor.getLong(idIndex),
                            nameIndex >= 0 ? cursor.getString(nameIndex) : null,
                            defaultIndex >= 0 ? cursor.getLong(defaultIndex) : 0L));
                }
            }
        }
        catch (Exception e) {
            // Any error is logged and the rows read so far are returned, so the list may be
            // partial or empty; the cursor is closed by try-with-resources.
            LogUtil.log(new StringBuilder(), logTag, "getGroups: ", e);
        }
        return groups;
    }
}
