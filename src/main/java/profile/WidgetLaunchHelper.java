/*
 * Turns a profile's uid list into apps-table rules: parseUids reads the list, then applyProfile
 * records which uids were blocked, clears the block flags of every row through the content
 * resolver, writes a rule for each selected uid through the DataLimitStore, and cancels the
 * notification of each uid that left the blocked set. Observers of the apps URI get a single
 * change notification after all the writes.
 */
package profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashSet;

import data.DataLimitStore;
import data.NetworkUsageProvider;
import unnamed.AppLog;
import util.ProfileStore;

/**
 * Applies a profile chosen on the home-screen widget. A profile's value is the list of the uids
 * it blocks (comma separated): those apps get blocked on every network and all others
 * unblocked. Apps that leave the blocked set lose their per-app notification.
 */
public final class WidgetLaunchHelper {
    public static final String TAG = "WidgetLaunchHelper: ";

    private WidgetLaunchHelper() {
    }

    /**
     * Splits on any run of commas, semicolons or whitespace, and null or empty input gives an
     * empty set. With " 12, 34;x" the tokens are "", "12", "34" and "x": the empty one is skipped,
     * 12 and 34 are kept, and x is logged and dropped. Duplicates collapse in the set.
     */
    public static HashSet<Integer> parseUids(String selectedUids) {
        HashSet<Integer> uids = new HashSet<>();
        if (TextUtils.isEmpty(selectedUids)) {
            return uids;
        }
        for (String token : selectedUids.split("[,;\\s]+")) {
            try {
                if (!token.isEmpty()) {
                    uids.add(Integer.parseInt(token.trim()));
                }
            } catch (NumberFormatException e) {
                AppLog.w(TAG + "parseUids: " + token);
            }
        }
        return uids;
    }

    /** True when the rules were written. */
    public static boolean applyProfile(String selectedUids, DataLimitStore store, ProfileStore profileStore) {
        // Null means no profile and changes nothing, while an empty string goes on with an empty
        // set and unblocks every app.
        if (selectedUids == null) {
            return false;
        }
        HashSet<Integer> selected = parseUids(selectedUids);
        ContentResolver resolver = store.context.getContentResolver();
        try {
            // This is read before the bulk update below, because afterwards no row would still
            // carry a flag and no notification could be cancelled.
            HashSet<Integer> wasBlocked = new HashSet<>();
            try (Cursor cursor = resolver.query(NetworkUsageProvider.APPS_URI, new String[]{"uid"},
                    "use_vpn=? OR blocked_wifi=? OR blocked_mobile=?", new String[]{"1", "1", "1"}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    wasBlocked.add(cursor.getInt(0));
                }
            }
            ContentValues off = new ContentValues();
            off.put("use_vpn", 0);
            off.put("blocked_wifi", 0);
            off.put("blocked_mobile", 0);
            resolver.update(NetworkUsageProvider.APPS_URI, off, null, null);
            for (Integer uid : selected) {
                store.updateRule(false, String.valueOf(uid), "1", "1", "1");
            }
            for (Integer uid : wasBlocked) {
                if (!selected.contains(uid) && profileStore != null) {
                    profileStore.cancelAppNotification(uid);
                }
            }
            resolver.notifyChange(NetworkUsageProvider.APPS_URI, null);
            AppLog.i(TAG + "applyProfile: blocked uids=" + selected.size());
            return true;
        } catch (Exception e) {
            AppLog.w(TAG + "applyProfile: " + e);
            return false;
        }
    }
}
