/*
 * Offers one static check that an activity reference is non-null and neither finishing nor
 * destroyed before it is used for UI work.
 */
package unnamed;

import android.app.Activity;

public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * True while the activity can still start screens and show dialogs: it exists and is neither
     * finishing nor destroyed.
     */
    public static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
