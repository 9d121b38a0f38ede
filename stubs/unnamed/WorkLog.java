// Stand-in for WorkManager WorkLog: androidx.work.Logger.
package unnamed;

import android.util.Log;

public final class WorkLog {
    private static final WorkLog INSTANCE = new WorkLog();

    public static WorkLog getInstance() {
        return INSTANCE;
    }

    /**
     * Always writes to logcat, unlike WorkManager's logger, which drops debug messages below its
     * configured level (info by default).
     */
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
