/*
 * Static logging facade over android.util.Log with one fixed tag, so all of the app's output can
 * be filtered in logcat by that tag.
 */
package unnamed;

import android.util.Log;

/**
 * The app's one logger. Every call writes to logcat under one tag. The several method names
 * are the names the callers use: d = debug, i = info = log, w = warn, e = error.
 */
public final class AppLog {
    /**
     * Changing this value changes the tag that every logcat filter for the app must match.
     */
    public static final String TAG = "soldavo_netblocker";

    private AppLog() {
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of passing null to Log.
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Passes the throwable along, so its stack trace is logged under the message.
     */
    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    /**
     * The long-named methods only forward to the short ones, so both share one tag and one level
     * mapping.
     */
    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void log(String msg) {
        i(msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void error(String msg) {
        e(msg);
    }
}
