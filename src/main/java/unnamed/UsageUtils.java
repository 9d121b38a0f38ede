/*
 * Static helpers for the main screen's permissions: the permission list to request, and a check of
 * whether the app has usage-stats access through AppOps.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permissions of the main screen and the usage-access check.
 */
public final class UsageUtils {
    /** Requested on API 33 and up (status and alert notifications). */
    public static final String[] PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private UsageUtils() {
    }

    /** True when the app may read usage statistics (AppOps get_usage_stats allowed). */
    public static boolean hasUsageAccess(Context context) {
        try {
            final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // No AppOps service counts as no access.
            if (appOps == null) {
                return false;
            }
            final int mode;
            // From API 29 unsafeCheckOpNoThrow is used; older versions use checkOpNoThrow, which
            // is deprecated from that level on.
            if (Build.VERSION.SDK_INT >= 29) {
                mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            }
            else {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            }
            // Only MODE_ALLOWED counts, so MODE_DEFAULT and every other mode are reported as no
            // access.
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e) {
            // Any exception is logged and reported as no access.
            AppLog.e("UsageUtils: hasUsageAccess: " + e);
            return false;
        }
    }
}
