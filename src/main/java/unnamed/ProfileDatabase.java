/*
 * Reads and writes the profiles table through the content resolver at
 * NetworkUsageProvider.PROFILES_URI. Each method catches its own failure, logs it through LogUtil
 * and returns a neutral value (an empty list or false), so callers never see an exception from the
 * provider.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.model.ProfileItem;

/**
 * The profiles table (_id, name, type, value = comma-separated blocked uids, note,
 * updated_time) through the provider.
 */
public class ProfileDatabase {
    public static final String TAG = "ProfileDatabase: ";
    public static final String logTag = TAG;

    public final Context context;

    public ProfileDatabase(Context context) {
        this.context = context;
    }

    /** Every profile, newest change first. */
    public ArrayList<ProfileItem> getAll() {
        ArrayList<ProfileItem> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.PROFILES_URI, null,
                null, null, "updated_time DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // With getColumnIndexOrThrow, a missing column ends the read; rows read before
                    // it stay in the returned list.
                    list.add(new ProfileItem(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("value")),
                            cursor.getString(cursor.getColumnIndexOrThrow("note")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("updated_time"))));
                }
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "getAll: ", e);
        }
        return list;
    }

    /** A profile of the type already has the name. */
    public boolean nameExists(String name, int type) {
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.PROFILES_URI,
                new String[]{"_id"}, "name=? AND type=?", new String[]{name, String.valueOf(type)}, null)) {
            // Any matching row counts as a match; a failed query reports false, so the name may
            // then be treated as free.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "nameExists: ", e);
            return false;
        }
    }

    /** Saves a profile; false when the name is empty or the insert fails. */
    public boolean insert(String name, String value, String note) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Every insert gets type 0, the same type ProfileManager checks with nameExists(name, 0).
        values.put("type", 0);
        // A null value is stored as an empty string, that is, a profile with no blocked uids.
        values.put("value", value == null ? "" : value);
        values.put("note", note);
        // This timestamp drives the newest-first order of getAll.
        values.put("updated_time", System.currentTimeMillis());
        try {
            // A null row URI from the provider counts as a failure.
            return context.getContentResolver().insert(NetworkUsageProvider.PROFILES_URI, values) != null;
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "insert: ", e);
            return false;
        }
    }
}
