/*
 * Turns Android's per-uid network statistics into the numbers the data-usage screens show.
 * getDailyUsage splits one uid's traffic into DAYS daily totals. getAllUsage sums mobile and Wi-Fi
 * traffic per uid into UsageEntry rows, names them with fillAppInfo and sorts them by total. All
 * queries share one window, from periodStart() to now, and map the screen's type through
 * toNetworkType. When the stats service is missing or a query throws, the methods log the error
 * and return zeros or an empty result instead of failing.
 */
package helpers;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import dev.soldavo.android.netblocker.R;
import unnamed.AppLog;

/**
 * Reads per-app traffic from Android's NetworkStatsManager (needs usage access). Type 1 is
 * mobile, any other value Wi-Fi, as on the data-usage tabs.
 */
public class DataUsageHelper {
    /** Days shown in the per-app chart and summed in the overall list. */
    public static final int DAYS = 30;

    public final Context context;
    public final NetworkStatsManager statsManager;

    /** One app (uid) in the overall list. */
    public static class UsageEntry {
        public int uid;
        public String name;
        public String packageName;
        public Drawable icon;
        public long mobileBytes;
        public long wifiBytes;

        public long getTotal() {
            return mobileBytes + wifiBytes;
        }
    }

    public DataUsageHelper(Context context) {
        this.context = context;
        // Left null when the service cannot be obtained; every query method checks for null and
        // returns an empty result.
        NetworkStatsManager manager = null;
        try {
            manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        } catch (Exception e) {
            AppLog.w("DataUsageHelper: no NetworkStatsManager: " + e);
        }
        this.statsManager = manager;
    }

    public static int toNetworkType(int type) {
        // Only 1 maps to mobile; 0, 2 or any other value is Wi-Fi.
        return type == 1 ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
    }

    /** Local midnight DAYS - 1 days ago: the first day of the period. */
    public static long periodStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Going back DAYS - 1 rather than DAYS makes today the last of the DAYS days: with DAYS
        // 30, the window starts at midnight 29 days ago and today lands at index 29. Calendar.add
        // carries across month and year ends.
        calendar.add(Calendar.DAY_OF_YEAR, -(DAYS - 1));
        return calendar.getTimeInMillis();
    }

    /**
     * Bytes (received plus sent) of one uid per day over the last DAYS days, oldest first. Days
     * without traffic, and every day when stats cannot be read, are 0.
     */
    public long[] getDailyUsage(int uid, int type) {
        long[] days = new long[DAYS];
        // Negative uids, such as the removed-apps and tethering totals, get no chart: the array
        // stays all zero.
        if (statsManager == null || uid < 0) {
            return days;
        }
        long start = periodStart();
        long end = System.currentTimeMillis();
        NetworkStats stats = null;
        try {
            // A bucket that starts before start is counted in day 0 by dayIndex.
            stats = statsManager.queryDetailsForUid(toNetworkType(type), null, start, end, uid);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            Calendar calendar = Calendar.getInstance();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                int index = dayIndex(calendar, start, bucket.getStartTimeStamp());
                if (index >= 0 && index < DAYS) {
                    days[index] += bucket.getRxBytes() + bucket.getTxBytes();
                }
            }
        } catch (Exception e) {
            AppLog.w("DataUsageHelper: getDailyUsage: " + e);
        } finally {
            // NetworkStats is closed in finally so it is released even when reading fails part
            // way; the days summed before the failure are still returned.
            if (stats != null) {
                stats.close();
            }
        }
        return days;
    }

    /**
     * Walks forward one calendar day at a time from start and returns the first day whose end lies
     * after time. Calendar days, not 24-hour steps, keep the days right when a daylight-saving day
     * has 23 or 25 hours. Example: a time 36 hours after start is not before start + 1 day but is
     * before start + 2 days, so it gets index 1. Times before start give 0, and times past the
     * last day give DAYS - 1.
     */
    private static int dayIndex(Calendar calendar, long start, long time) {
        if (time < start) {
            return 0;
        }
        calendar.setTimeInMillis(start);
        int index = 0;
        while (index < DAYS) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            if (time < calendar.getTimeInMillis()) {
                return index;
            }
            index++;
        }
        return DAYS - 1;
    }

    /** Bytes per uid for one network type over the period. */
    public HashMap<Integer, Long> getUsageByUid(int type) {
        HashMap<Integer, Long> result = new HashMap<>();
        if (statsManager == null) {
            return result;
        }
        NetworkStats stats = null;
        try {
            stats = statsManager.querySummary(toNetworkType(type), null, periodStart(), System.currentTimeMillis());
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                long bytes = bucket.getRxBytes() + bucket.getTxBytes();
                // Bytes for a uid that is already in the map are added to its running total rather
                // than replacing it.
                Long old = result.get(bucket.getUid());
                result.put(bucket.getUid(), (old == null ? 0L : old) + bytes);
            }
        } catch (Exception e) {
            AppLog.w("DataUsageHelper: getUsageByUid: " + e);
        } finally {
            if (stats != null) {
                stats.close();
            }
        }
        return result;
    }

    /** Every uid with traffic over the period, mobile and Wi-Fi, largest total first. */
    public ArrayList<UsageEntry> getAllUsage() {
        HashMap<Integer, Long> mobile = getUsageByUid(1);
        HashMap<Integer, Long> wifi = getUsageByUid(2);
        HashMap<Integer, UsageEntry> byUid = new HashMap<>();
        for (Integer uid : mobile.keySet()) {
            // entryFor creates an entry the first time it sees a uid, so a uid found in both maps
            // ends up as one entry holding both counts.
            entryFor(byUid, uid).mobileBytes += mobile.get(uid);
        }
        for (Integer uid : wifi.keySet()) {
            entryFor(byUid, uid).wifiBytes += wifi.get(uid);
        }
        ArrayList<UsageEntry> list = new ArrayList<>();
        for (UsageEntry entry : byUid.values()) {
            // Uids whose mobile plus Wi-Fi sum is 0 are dropped.
            if (entry.getTotal() > 0) {
                list.add(entry);
            }
        }
        // Comparing b before a sorts largest first; Long.compare avoids the overflow that
        // subtracting two byte counts could cause.
        Collections.sort(list, (a, b) -> Long.compare(b.getTotal(), a.getTotal()));
        return list;
    }

    private UsageEntry entryFor(HashMap<Integer, UsageEntry> byUid, int uid) {
        UsageEntry entry = byUid.get(uid);
        if (entry == null) {
            entry = new UsageEntry();
            entry.uid = uid;
            fillAppInfo(entry);
            byUid.put(uid, entry);
        }
        return entry;
    }

    /** Name, package and icon of the first package under the uid, or a label for special uids. */
    public void fillAppInfo(UsageEntry entry) {
        if (entry.uid == NetworkStats.Bucket.UID_REMOVED) {
            entry.name = context.getString(R.string.removed_apps);
            return;
        }
        if (entry.uid == NetworkStats.Bucket.UID_TETHERING) {
            entry.name = context.getString(R.string.tethering);
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // A uid can be shared by several packages; only the first one's name and icon are
            // used.
            String[] packages = pm.getPackagesForUid(entry.uid);
            if (packages != null && packages.length > 0) {
                entry.packageName = packages[0];
                ApplicationInfo info = pm.getApplicationInfo(packages[0], 0);
                entry.name = String.valueOf(pm.getApplicationLabel(info));
                entry.icon = pm.getApplicationIcon(info);
            }
        } catch (Exception e) {
            // Unknown package: fall back to the uid below.
        }
        // Still null when the uid has no package or the lookup threw: uid 1000 gets the system
        // label, and any other uid a formatted string carrying its number.
        if (entry.name == null) {
            entry.name = entry.uid == 1000 ? context.getString(R.string.android_system) : context.getString(R.string.uid_ps, entry.uid);
        }
    }
}
