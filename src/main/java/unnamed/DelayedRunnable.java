/*
 * Runs delayed main-screen work chosen by kind. Kind 0, if the activity is not finishing, resyncs
 * the VPN state and reloads the list's native ad. Kind 2 scrolls the list to the top and recounts
 * blocked apps. Other kinds do nothing.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Delayed main-screen work, by kind. 0 (scheduleReconnect, after a profile was applied while the
 * VPN is not running): refresh the ads of the list for the new state of the apps. 2 (after a new
 * launch intent scrolled the list to its top): show the header buttons again and refresh the
 * blocked count.
 */
public final class DelayedRunnable implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public DelayedRunnable(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final MainActivity a = activity;
        switch (kind) {
            case 0:
                if (a.isFinishing()) {
                    return;
                }
                a.syncVpnState(false, null);
                if (a.appListAdapter != null) {
                    a.appListAdapter.reloadNativeAd(true);
                }
                return;
            case 2:
                // Kind 2 has no finishing check; only the null check on the list view guards the
                // scroll.
                if (a.appListView != null) {
                    a.appListView.scrollToPosition(0);
                }
                a.updateBlockedCount(-1);
                return;
            default:
        }
    }
}
