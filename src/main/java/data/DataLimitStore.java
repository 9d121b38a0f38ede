/*
 * Wraps the content provider's apps table for the rest of the app. Queries and updates go through
 * the ContentResolver of the stored context, private helpers build the selection strings, and
 * readEntry and toValues map between a row and an AppEntry field by field. Every provider call is
 * caught and logged, so failures come back as 0, false, null or an empty list instead of
 * exceptions. Rule setters match rows by uid and UI-state setters by package, while the list
 * queries pick their rule column through ruleColumn.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import unnamed.AppEntry;
import unnamed.AppLog;

/**
 * The apps table (one row per installed package, columns as in common/XProvider's schema)
 * read and written through the provider at {@link NetworkUsageProvider#APPS_URI}.
 * Blocking rules are kept per uid (packages sharing a uid share the rule); the UI state
 * (expanded, last change) is kept per package. Network numbers: 0 = any network (use_vpn),
 * 1 = Wi-Fi (blocked_wifi), 2 = mobile (blocked_mobile); -1 (no network known) counts as 0.
 */
public class DataLimitStore {
    public static final String TAG = "DataLimitStore: ";
    public static final String logTag = TAG;

    /**
     * Only the context's ContentResolver is used, fetched anew on each call.
     */
    public final Context context;

    public DataLimitStore(Context context) {
        this.context = context;
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /**
     * Maps a network number to its rule column. Any value other than 1 or 2, including -1, falls
     * to use_vpn, so ruleColumn(-1) gives "use_vpn".
     */
    private static String ruleColumn(int network) {
        if (network == 1) {
            return "blocked_wifi";
        }
        if (network == 2) {
            return "blocked_mobile";
        }
        return "use_vpn";
    }

    /**
     * Returns the number of rows changed, or 0 when the provider throws, so callers cannot tell a
     * failure from a selection that matched nothing.
     */
    private int update(ContentValues values, String where, String[] args) {
        try {
            return resolver().update(NetworkUsageProvider.APPS_URI, values, where, args);
        } catch (Exception e) {
            AppLog.e(TAG + "update: " + e);
            return 0;
        }
    }

    /**
     * Counts rows by fetching only _id; a null cursor or a failed query counts as 0.
     * Try-with-resources closes the cursor on every path.
     */
    private int count(String where, String[] args) {
        try (Cursor cursor = resolver().query(NetworkUsageProvider.APPS_URI, new String[]{"_id"}, where, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            AppLog.e(TAG + "count: " + e);
            return 0;
        }
    }

    /**
     * Collects distinct package names in query order and skips null packages; the contains check
     * scans the list once per row. On failure, the rows read before the exception are still
     * returned.
     */
    private ArrayList<String> packages(String where, String[] args) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(NetworkUsageProvider.APPS_URI, new String[]{"package"}, where, args, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String pkg = cursor.getString(0);
                    if (pkg != null && !list.contains(pkg)) {
                        list.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG + "packages: " + e);
        }
        return list;
    }

    /**
     * Reads the full row at the cursor's position. getColumnIndexOrThrow throws if the query
     * projected fewer columns, so callers must query with a null projection. Integer flags become
     * booleans by comparing with 1, so any other value reads as false.
     */
    private static AppEntry readEntry(Cursor cursor) {
        AppEntry app = new AppEntry(cursor.getLong(cursor.getColumnIndexOrThrow("app_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("uid")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("package")),
                cursor.getString(cursor.getColumnIndexOrThrow("summary")),
                cursor.getInt(cursor.getColumnIndexOrThrow("is_system")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("is_launchable")) == 1);
        app.groupId = cursor.getLong(cursor.getColumnIndexOrThrow("app_group_id"));
        app.blocked = cursor.getInt(cursor.getColumnIndexOrThrow("use_vpn")) == 1;
        app.wifiBlocked = cursor.getInt(cursor.getColumnIndexOrThrow("blocked_wifi")) == 1;
        app.mobileBlocked = cursor.getInt(cursor.getColumnIndexOrThrow("blocked_mobile")) == 1;
        app.userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        app.expanded = cursor.getInt(cursor.getColumnIndexOrThrow("is_expanded")) == 1;
        app.selectedLastTime = cursor.getLong(cursor.getColumnIndexOrThrow("selected_last_time"));
        app.isShowingWarning = cursor.getInt(cursor.getColumnIndexOrThrow("is_showing_warning")) == 1;
        app.dataLimit = cursor.getLong(cursor.getColumnIndexOrThrow("data_limit_bytes"));
        app.limitReached = cursor.getInt(cursor.getColumnIndexOrThrow("data_limit_reached")) == 1;
        return app;
    }

    /**
     * The inverse of readEntry. _id is not put, so the provider assigns it on insert.
     */
    private static ContentValues toValues(AppEntry app) {
        ContentValues values = new ContentValues();
        values.put("app_id", app.id);
        values.put("uid", app.uid);
        values.put("name", app.name);
        values.put("package", app.packageName);
        values.put("summary", app.summary);
        values.put("is_system", app.isSystem ? 1 : 0);
        values.put("is_launchable", app.isLaunchable ? 1 : 0);
        values.put("app_group_id", app.groupId);
        values.put("use_vpn", app.blocked ? 1 : 0);
        values.put("blocked_wifi", app.wifiBlocked ? 1 : 0);
        values.put("blocked_mobile", app.mobileBlocked ? 1 : 0);
        values.put("user_id", app.userId);
        values.put("is_expanded", app.expanded ? 1 : 0);
        values.put("selected_last_time", app.selectedLastTime);
        values.put("is_showing_warning", app.isShowingWarning ? 1 : 0);
        values.put("data_limit_bytes", app.dataLimit);
        values.put("data_limit_reached", app.limitReached ? 1 : 0);
        return values;
    }

    /** The stored row of the package, or null. */
    public AppEntry getAppByPackage(String packageName) {
        try (Cursor cursor = resolver().query(NetworkUsageProvider.APPS_URI, null, "package=?",
                new String[]{packageName}, null)) {
            // Only the first matching row is read; other rows with the same package are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                return readEntry(cursor);
            }
        } catch (Exception e) {
            AppLog.e(TAG + "getAppByPackage: " + e);
        }
        return null;
    }

    /**
     * True when the provider returned a row URI; a null result or an exception gives false.
     */
    public boolean insertApp(AppEntry app) {
        try {
            return resolver().insert(NetworkUsageProvider.APPS_URI, toValues(app)) != null;
        } catch (Exception e) {
            AppLog.e(TAG + "insertApp: " + e);
            return false;
        }
    }

    /** Adds every AppEntry of the list (the rebuilt app list of the VPN service). */
    public void addApps(ArrayList<?> apps) {
        // Elements that are not AppEntry are skipped silently. Nothing is cleared here, so rows
        // are added to whatever the table already holds.
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Object o : apps) {
            if (o instanceof AppEntry) {
                rows.add(toValues((AppEntry) o));
            }
        }
        try {
            resolver().bulkInsert(NetworkUsageProvider.APPS_URI, rows.toArray(new ContentValues[0]));
        } catch (Exception e) {
            AppLog.e(TAG + "addApps: " + e);
        }
    }

    public void clearApps() {
        try {
            // A null selection deletes every row of the apps table.
            resolver().delete(NetworkUsageProvider.APPS_URI, null, null);
        } catch (Exception e) {
            AppLog.e(TAG + "clearApps: " + e);
        }
    }

    /**
     * Returns the number of rows removed, which is 0 when none matched or the call failed.
     */
    public int deleteByPackage(String packageName) {
        try {
            return resolver().delete(NetworkUsageProvider.APPS_URI, "package=?", new String[]{packageName});
        } catch (Exception e) {
            AppLog.e(TAG + "deleteByPackage: " + e);
            return 0;
        }
    }

    /**
     * The uid is passed as a bound string argument, as every selection in this class is.
     */
    public int countByUid(int uid) {
        return count("uid=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Matches by uid, so every package sharing the uid gets the same summary.
     */
    public void updateSummary(String summary, int uid) {
        ContentValues values = new ContentValues();
        values.put("summary", summary);
        update(values, "uid=?", new String[]{String.valueOf(uid)});
    }

    /**
     * UI state is per package, so other packages sharing the uid keep their own expanded flag.
     */
    public void setExpanded(String packageName, boolean expanded) {
        ContentValues values = new ContentValues();
        values.put("is_expanded", expanded ? 1 : 0);
        update(values, "package=?", new String[]{packageName});
    }

    /** The time the user last changed the app; the recent-apps list is built from it. */
    public void setSelectedLastTime(String packageName, long time) {
        ContentValues values = new ContentValues();
        values.put("selected_last_time", time);
        update(values, "package=?", new String[]{packageName});
    }

    /**
     * Counts rows given a positive time by setSelectedLastTime; the column default of 0 leaves
     * untouched apps out.
     */
    public int getRecentAppCount() {
        return count("selected_last_time>?", new String[]{"0"});
    }

    /** Sets blocked_wifi and use_vpn of every row of the uid. */
    public void setWifiBlocked(int uid, boolean wifi, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put("blocked_wifi", wifi ? 1 : 0);
        // use_vpn is written from the separate blocked argument rather than derived from wifi, so
        // the caller decides whether the any-network rule changes too.
        values.put("use_vpn", blocked ? 1 : 0);
        update(values, "uid=?", new String[]{String.valueOf(uid)});
    }

    /** Sets blocked_mobile and use_vpn of every row of the uid. */
    public void setMobileBlocked(int uid, boolean mobile, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put("blocked_mobile", mobile ? 1 : 0);
        // As with the Wi-Fi setter, use_vpn comes from its own argument, and blocked_wifi is left
        // untouched.
        values.put("use_vpn", blocked ? 1 : 0);
        update(values, "uid=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Another name for setWifiBlocked, taking the same arguments.
     */
    public void setBlockedWifi(int uid, boolean wifi, boolean blocked) {
        setWifiBlocked(uid, wifi, blocked);
    }

    /**
     * Another name for setMobileBlocked, taking the same arguments.
     */
    public void setBlockedMobile(int uid, boolean mobile, boolean blocked) {
        setMobileBlocked(uid, mobile, blocked);
    }

    /** Blocks or unblocks the uid on every network. */
    public void setBlocked(int uid, boolean blocked) {
        ContentValues values = new ContentValues();
        // All three rule columns get the same value, so unblocking also clears any per-network
        // rule: blocked=false sets use_vpn, blocked_wifi and blocked_mobile to 0.
        int v = blocked ? 1 : 0;
        values.put("use_vpn", v);
        values.put("blocked_wifi", v);
        values.put("blocked_mobile", v);
        update(values, "uid=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Writes the three rule columns ("0"/"1") of the uid's rows. With notify, observers of the
     * apps table (the main list) are told.
     */
    public void updateRule(boolean notify, String uid, String useVpn, String blockedWifi, String blockedMobile) {
        ContentValues values = new ContentValues();
        // Only the exact string "1" counts as set; null, "true" or " 1" all store 0.
        values.put("use_vpn", "1".equals(useVpn) ? 1 : 0);
        values.put("blocked_wifi", "1".equals(blockedWifi) ? 1 : 0);
        values.put("blocked_mobile", "1".equals(blockedMobile) ? 1 : 0);
        int count = update(values, "uid=?", new String[]{uid});
        // Observers are told only when some row changed. A failed update returns 0, so no
        // notification is sent.
        if (notify && count > 0) {
            resolver().notifyChange(NetworkUsageProvider.APPS_URI, null);
        }
    }

    /** The package's rule on the network (the data limit is not part of it). */
    public boolean isBlocked(String packageName, int network) {
        // True if any row of the package holds 1 in the network's column; isBlocked(pkg, -1)
        // checks use_vpn.
        return count("package=? AND " + ruleColumn(network) + "=?", new String[]{packageName, "1"}) > 0;
    }

    /** Packages whose traffic goes into the VPN: blocked on the network, or over their data limit. */
    public ArrayList<String> getBlockedPackages(int network) {
        // The OR with data_limit_reached adds packages over their limit even when no rule blocks
        // them. Duplicate rows of one package collapse in packages().
        return packages(ruleColumn(network) + "=? OR data_limit_reached=?", new String[]{"1", "1"});
    }

    /** Packages the app monitor watches: those blocked on the network. */
    public ArrayList<String> getWatchedPackages(int network) {
        // Unlike getBlockedPackages, this leaves out packages that are over their limit unless a
        // rule also blocks them.
        return packages(ruleColumn(network) + "=?", new String[]{"1"});
    }

    /** Rows with a data limit, as AppEntry (uid, package, dataLimit, limitReached). */
    public ArrayList<AppEntry> getLimitedPackages() {
        ArrayList<AppEntry> list = new ArrayList<>();
        // A limit of 0 means none, so only rows with a positive byte limit are returned, each read
        // in full through readEntry.
        try (Cursor cursor = resolver().query(NetworkUsageProvider.APPS_URI, null, "data_limit_bytes>?",
                new String[]{"0"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(readEntry(cursor));
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG + "getLimitedPackages: " + e);
        }
        return list;
    }

    /** Some app has a data limit, which is watched through usage stats. */
    public boolean requiresUsageAccess() {
        // True as soon as one row has a positive limit; a failed count reads as false.
        return count("data_limit_bytes>?", new String[]{"0"}) > 0;
    }
}
