package util;

import android.content.Context;
import android.os.PowerManager;

import unnamed.AppLog;

/**
 * One process-wide partial wake lock that keeps the CPU up while a VPN start or stop request
 * travels to XVpnService. It is not reference-counted: the sender and onStartCommand may both
 * acquire it, and the single release that follows frees it. A timeout always bounds it.
 */
public final class WakeLockHelper {
    public static final String TAG = "WakeLockHelper: ";
    /** Used when the caller gives no timeout (a value of 0 or less). */
    public static final long DEFAULT_TIMEOUT = 60_000L;

    private static PowerManager.WakeLock wakeLock;

    private WakeLockHelper() {
    }

    public static synchronized void acquire(Context context, long timeoutMs) {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    return;
                }
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "netblocker:vpn");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT);
            AppLog.d(TAG + "acquire: " + timeoutMs);
        } catch (Exception e) {
            AppLog.w(TAG + "acquire: " + e);
        }
    }

    public static synchronized void release(Context context) {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                AppLog.d(TAG + "release");
            }
        } catch (Exception e) {
            AppLog.w(TAG + "release: " + e);
        }
    }
}
