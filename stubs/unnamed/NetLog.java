// Stand-in for Volley-like HTTP NetLog: VolleyLog.
package unnamed;

import android.util.Log;

import java.util.Locale;

public final class NetLog {
    public static boolean debugEnabled = false;

    private NetLog() {
    }

    public static void v(String message) {
        // Logs whatever debugEnabled holds, whereas Volley's VolleyLog.v and d log only when DEBUG
        // is set.
        Log.v("Volley", message);
    }

    public static void d(String format, Object[] args) {
        Log.d("Volley", String.format(Locale.US, format, args));
    }

    public static void e(String format, Object[] args) {
        Log.e("Volley", String.format(Locale.US, format, args));
    }
}
