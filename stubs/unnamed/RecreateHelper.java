// Stand-in for androidx.core RecreateHelper: ActivityRecreator (reflective performStopActivity methods).
package unnamed;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreateHelper {
    /** ActivityThread.performStopActivity(IBinder, boolean, String), when present. */
    public static Method performStopWithReason = find(IBinder.class, boolean.class, String.class);
    /** ActivityThread.performStopActivity(IBinder, boolean), the older form. */
    public static Method performStopLegacy = find(IBinder.class, boolean.class);

    private RecreateHelper() {
    }

    private static Method find(Class<?>... params) {
        try {
            Method m = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", params);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }
}
