// Stand-in for the Google Mobile Ads / UMP main-thread helper: the main-looper Handler and a thread check.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    public static final Handler handler = HANDLER;

    private MainThread() {
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
