/*
 * Robolectric shadows that make NetworkStatsManager answer summary and per-uid queries from the
 * static BUCKETS list. Each query builds a NetworkStats through the empty shadow constructor,
 * copies the matching records into that object's Rows shadow and starts an iterator over them.
 * Callers then read records with hasNextBucket and getNextBucket as with the real class.
 */
package dev.soldavo.android.netblocker.datausage;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plays the device's usage records: buckets {networkType, uid, startMillis, rxBytes, txBytes}. */
@Implements(NetworkStatsManager.class)
public class ShadowStats {
    /**
     * Static and shared by every query; tests clear it before each run.
     */
    public static final List<long[]> BUCKETS = new ArrayList<>();

    @Implementation
    protected NetworkStats querySummary(int type, String subscriberId, long start, long end) {
        // A uid of -1 matches every record of the given type.
        return stats(type, -1, start, end);
    }

    @Implementation
    protected NetworkStats queryDetailsForUid(int type, String subscriberId, long start, long end, int uid) {
        return stats(type, uid, start, end);
    }

    /**
     * Keeps records of the given type and uid whose start lies before end; there is no lower
     * bound, so records from before start are returned as well.
     */
    private static NetworkStats stats(int type, int uid, long start, long end) {
        NetworkStats stats = ReflectionHelpers.callConstructor(NetworkStats.class,
                ClassParameter.from(Context.class, null), ClassParameter.from(NetworkTemplate.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(long.class, start),
                ClassParameter.from(long.class, end), ClassParameter.from(INetworkStatsService.class, null));
        // The shadow holds this object's rows; the framework constructor's work is skipped by the
        // empty __constructor__ below.
        Rows rows = Shadow.extract(stats);
        for (long[] b : BUCKETS) {
            if (b[0] == type && (uid < 0 || b[1] == uid) && b[2] < end) {
                rows.list.add(b);
            }
        }
        // The iterator is made only after the list is filled, so iteration sees every match.
        rows.it = rows.list.iterator();
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class Rows {
        final List<long[]> list = new ArrayList<>();
        Iterator<long[]> it;

        @Implementation
        protected void __constructor__(Context c, NetworkTemplate t, int f, long s, long e, INetworkStatsService x) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return it.hasNext();
        }

        /**
         * Copies uid, start time and byte counts into the bucket's private fields; the network
         * type is not copied.
         */
        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            long[] b = it.next();
            ReflectionHelpers.setField(bucket, "mUid", (int) b[1]);
            ReflectionHelpers.setField(bucket, "mBeginTimeStamp", b[2]);
            ReflectionHelpers.setField(bucket, "mRxBytes", b[3]);
            ReflectionHelpers.setField(bucket, "mTxBytes", b[4]);
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
