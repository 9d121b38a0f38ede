// Stand-in for Play Billing's internal logging helper (warn).
package unnamed;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
