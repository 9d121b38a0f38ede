/*
 * Carries a callback to a host screen. run() acts only when kind is 3 and the host is a
 * MainActivity; every other combination is ignored.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * A result callback to a screen, by kind. Kind 3: the app-group dialog changed the groups, so
 * the main list is reloaded.
 */
public class ActivityBridge implements Runnable {
    public final Object host;
    public final byte kind;

    public ActivityBridge(Object host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3 && host instanceof MainActivity) {
            MainActivity activity = (MainActivity) host;
            // A screen that is finishing is not reloaded.
            if (!activity.isFinishing()) {
                activity.refreshAppList(false, false);
            }
        }
    }
}
