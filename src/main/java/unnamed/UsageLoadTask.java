/*
 * Background task that sums one uid's received and transmitted bytes over Wi-Fi and mobile, from
 * the start of today until now, and formats the total into the today-so-far string. Without usage
 * access the amount shows as "?". The text is posted to the row's view, and the update checks
 * holder.boundUid, so a recycled row now bound to another app keeps its own text.
 */
package unnamed;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import dev.soldavo.android.netblocker.R;

/**
 * Today's data usage (Wi-Fi + mobile, since local midnight) of one uid for an expanded app row.
 * Runs on the adapter's executor; the text is set only while the row still shows that uid.
 */
public final class UsageLoadTask implements Runnable {
    public final AppItemHolder holder;
    public final AppEntry app;
    public final int uid;

    public UsageLoadTask(AppItemHolder holder, AppEntry app, int uid) {
        this.holder = holder;
        this.app = app;
        this.uid = uid;
    }

    @Override
    public void run() {
        final Context context = holder.adapter.mainActivity;
        String usage;
        if (!UsageUtils.hasUsageAccess(context)) {
            usage = "?";
        }
        else {
            // Both network types are queried over the same window, so their two totals add up to
            // one figure for the day so far.
            final long start = AppUtils.getStartOfToday();
            final long end = System.currentTimeMillis();
            final long bytes = queryBytes(context, ConnectivityManager.TYPE_WIFI, start, end)
                    + queryBytes(context, ConnectivityManager.TYPE_MOBILE, start, end);
            usage = AppUtils.formatBytes(context, bytes);
        }
        // Interrupted work posts nothing to the row.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final String text = context.getString(R.string.today_so_far_ps, usage);
        holder.itemView.post(() -> {
            // This comparison runs on the main thread when the post executes, because the holder
            // may have been rebound while the query ran.
            if (holder.boundUid == uid) {
                holder.dataUsageText.setText(text);
            }
        });
    }

    /**
     * Returns the total received plus transmitted bytes for uid on one network type, or 0 when the
     * stats service is missing; any failure is logged, and the bytes summed up to that point are
     * returned.
     */
    public long queryBytes(Context context, int networkType, long start, long end) {
        long total = 0;
        try {
            final NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (manager == null) {
                return 0;
            }
            final NetworkStats stats = manager.queryDetailsForUid(networkType, null, start, end, uid);
            // One Bucket object is reused for every getNextBucket call.
            final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                total += bucket.getRxBytes() + bucket.getTxBytes();
            }
            stats.close();
        }
        catch (Exception e) {
            AppLog.e("UsageLoadTask: " + networkType + ": " + e);
        }
        return total;
    }
}
