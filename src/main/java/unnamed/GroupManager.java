/*
 * Manages app groups stored through the content provider, plus the dialog that creates them.
 * Membership is kept in two places: each group's comma-separated uids string and each app row's
 * app_group_id. Lookups scan the groups in _id order and take the first match. showGroupDialog
 * checks the feature first, then replaces any open dialog with a name prompt whose OK inserts the
 * group and runs the bridge.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;

import data.DataLimitStore;
import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.R;
import prefs.PreferenceStore;

/**
 * App groups (table app_groups: _id, default_id, name, uids = comma-separated uids). Groups
 * with default_id -1 and -2 come with the app; a group the user creates has default_id -3 or
 * lower. An app belongs to the group whose uids hold its uid; the group listed for uid -1
 * takes every app no other group names.
 */
public class GroupManager {
    public static final String TAG = "GroupManager: ";
    public static final long USER_GROUP_DEFAULT_ID = -3L;

    public final Context context;
    public final DataLimitStore repo;
    public final GroupDatabase groupDb;
    /**
     * The one dialog this manager owns; release dismisses and clears it, so at most one is open.
     */
    public Dialog dialog;

    public GroupManager(Context context, DataLimitStore repo, GroupDatabase groupDb) {
        this.context = context;
        // Missing collaborators are built from the context, so callers may pass null for either.
        this.repo = repo != null ? repo : new DataLimitStore(context);
        this.groupDb = groupDb != null ? groupDb : new GroupDatabase(context);
    }

    /**
     * Compares trimmed comma-separated parts as text: "10, 12" holds 12, but "1012" does not. Null
     * or empty holds nothing.
     */
    static boolean containsUid(String uids, int uid) {
        if (TextUtils.isEmpty(uids)) {
            return false;
        }
        for (String part : uids.split(",")) {
            if (part.trim().equals(String.valueOf(uid))) {
                return true;
            }
        }
        return false;
    }

    /** The _id of the group whose uids hold the uid, or -1. */
    public static long getGroupIdByUid(int uid, GroupDatabase groupDb) {
        // If a uid appears in several groups, the lowest _id wins; no match and errors both give
        // -1.
        try (Cursor cursor = groupDb.context.getContentResolver().query(NetworkUsageProvider.GROUPS_URI,
                new String[]{"_id", "uids"}, null, null, "_id ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (containsUid(cursor.getString(1), uid)) {
                        return cursor.getLong(0);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), GroupDatabase.logTag, "getGroupIdByUid: ", e);
        }
        return -1L;
    }

    /** Any app may be checked in group-selection mode. */
    public static boolean isSelectable(AppEntry app, GroupDatabase groupDb) {
        return app != null;
    }

    public String getGroupName(AppGroup group) {
        if (group == null) {
            return "";
        }
        // An unnamed group shows as # and its id, for example #7.
        if (!TextUtils.isEmpty(group.name)) {
            return group.name;
        }
        return "#" + group.id;
    }

    /**
     * Removes the groups the user created (default_id -3 or lower); their apps go back to the
     * group of uid -1.
     */
    public void resetGroups() {
        // Looked up first because the uid -1 group takes the apps; if none is found, -1 is written
        // as their group id.
        long fallback = getGroupIdByUid(-1, groupDb);
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.GROUPS_URI,
                new String[]{"_id"}, "default_id<=?", new String[]{String.valueOf(USER_GROUP_DEFAULT_ID)}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("app_group_id", fallback);
                    context.getContentResolver().update(NetworkUsageProvider.APPS_URI, values,
                            "app_group_id=?", new String[]{String.valueOf(cursor.getLong(0))});
                }
            }
            // The apps are reassigned above before their groups are deleted here.
            context.getContentResolver().delete(NetworkUsageProvider.GROUPS_URI, "default_id<=?",
                    new String[]{String.valueOf(USER_GROUP_DEFAULT_ID)});
            // Observers of the apps table are notified because its rows changed.
            context.getContentResolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "resetGroups: ", e);
        }
    }

    /** Adds a user group with the name; returns false when the name is empty or the insert fails. */
    public boolean createGroup(String name) {
        // A name of only spaces is rejected as well; the stored name is trimmed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("name", name.trim());
        values.put("default_id", USER_GROUP_DEFAULT_ID);
        // A new group starts with no uids; apps join it later through moveApps.
        values.put("uids", "");
        values.put("updated_time", System.currentTimeMillis());
        try {
            return context.getContentResolver().insert(NetworkUsageProvider.GROUPS_URI, values) != null;
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "createGroup: ", e);
            return false;
        }
    }

    /**
     * Moves the apps of the uids into the group: they leave the uids of every other group and
     * join the group's, and their rows in the apps table take the group's id.
     */
    public void moveApps(ArrayList<Integer> uids, long groupId) {
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.GROUPS_URI,
                new String[]{"_id", "uids"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String stored = cursor.getString(1);
                ArrayList<String> kept = new ArrayList<>();
                // Every group row is rewritten: the moved uids are dropped from all lists and
                // appended to the target's, so each app ends up in one list. Moving uid 5 into
                // group 2 turns group 1's "3,5" into "3" and group 2's "7" into "7,5".
                for (String part : TextUtils.split(stored == null ? "" : stored, ",")) {
                    if (!TextUtils.isEmpty(part.trim()) && !uids.contains(Integer.valueOf(part.trim()))) {
                        kept.add(part.trim());
                    }
                }
                if (cursor.getLong(0) == groupId) {
                    for (Integer uid : uids) {
                        kept.add(String.valueOf(uid));
                    }
                }
                ContentValues values = new ContentValues();
                values.put("uids", TextUtils.join(",", kept));
                context.getContentResolver().update(NetworkUsageProvider.GROUPS_URI, values,
                        "_id=?", new String[]{String.valueOf(cursor.getLong(0))});
            }
            // The apps table is updated after all groups, with one update per uid.
            for (Integer uid : uids) {
                ContentValues values = new ContentValues();
                values.put("app_group_id", groupId);
                context.getContentResolver().update(NetworkUsageProvider.APPS_URI, values,
                        "uid=?", new String[]{String.valueOf(uid)});
            }
        } catch (Exception e) {
            LogUtil.log(new StringBuilder(), TAG, "moveApps: ", e);
        }
    }

    /**
     * The "new app group" dialog: a name field; OK creates the group and runs the bridge. The
     * feature must be paid or in its trial, otherwise the settings screen offers it.
     */
    public void showGroupDialog(boolean isNew, PreferenceStore prefs, final ActivityBridge bridge) {
        // A dialog needs an activity, so any other context returns silently.
        if (!(context instanceof android.app.Activity)) {
            return;
        }
        final android.app.Activity activity = (android.app.Activity) context;
        // Without the feature, a MainActivity opens settings with the create-group product id and
        // title, and no dialog is built; a null prefs skips this check.
        if (prefs != null && !prefs.hasAppGroupFeature()) {
            if (activity instanceof dev.soldavo.android.netblocker.MainActivity) {
                ((dev.soldavo.android.netblocker.MainActivity) activity).openSettings(2,
                        billing.FeatureCatalog.productIds.get(billing.FeatureCatalog.CREATE_GROUP),
                        activity.getString(R.string.create_app_group));
            }
            return;
        }
        // Any earlier dialog is closed first, so the field holds only the newest one.
        release();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(isNew ? R.string.create_new_group : R.string.app_group)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The bridge runs only when the insert succeeds, so a blank name or a failed
                    // insert closes the dialog with no callback.
                    if (createGroup(input.getText().toString()) && bridge != null) {
                        bridge.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
