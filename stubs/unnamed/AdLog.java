// Stand-in for Google Mobile Ads' internal logger: debug / warn / error to logcat under "Ads".
package unnamed;

import android.util.Log;

public final class AdLog {
    /** Minimum level, read by the merged SDK code before logging. */
    public static int level = Log.INFO;

    private AdLog() {
    }

    public static void debug(String message) {
        Log.d("Ads", message);
    }

    public static void warn(String message, Throwable e) {
        Log.w("Ads", message, e);
    }

    public static void error(String message) {
        Log.e("Ads", message);
    }

    public static void error(String message, Throwable e) {
        Log.e("Ads", message, e);
    }
}
