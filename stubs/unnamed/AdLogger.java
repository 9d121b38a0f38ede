// Stand-in for Google Mobile Ads AdLogger: the SDK's logger.
package unnamed;

import android.util.Log;

public final class AdLogger {
    private AdLogger() {
    }

    public static void info(String message) {
        Log.i("Ads", message);
    }

    public static void error(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
