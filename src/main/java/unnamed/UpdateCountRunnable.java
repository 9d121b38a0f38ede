/*
 * Writes the blocked-apps summary for count into the main list header.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Shows the number of blocked apps in the list header ("N apps blocked from using ..."). While
 * the VPN runs (whitelist) the network is the active one; otherwise it reads "internet".
 */
public final class UpdateCountRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean whitelist;
    public final int count;

    public UpdateCountRunnable(MainActivity activity, boolean whitelist, int count) {
        this.activity = activity;
        this.whitelist = whitelist;
        this.count = count;
    }

    @Override
    public void run() {
        // The header may not exist yet, and then nothing is written.
        if (activity.appListHeader == null) {
            return;
        }
        // 0 is the network type passed to getBlockedAppsSummary unless whitelist is set and prefs
        // enable blocking per network type; then the active network type is used instead.
        int networkType = 0;
        if (whitelist && activity.prefs.isBlockPerNetworkType()) {
            networkType = AppUtils.getActiveNetworkType(activity);
        }
        activity.appListHeader.setText(AppUtils.getBlockedAppsSummary(activity, count, networkType));
    }
}
