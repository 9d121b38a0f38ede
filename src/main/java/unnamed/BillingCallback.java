/*
 * Adapts billing results to the screen that created the callback. kind selects the behavior, and
 * host is cast to the matching screen type.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Billing callbacks, by kind. Kind 7: MainActivity's purchases listener. When the purchases
 * were rechecked it restarts the VPN if a paid setting changed, refreshes the guide/trial tip
 * and the ads (a purchase may remove them). A billing failure is only logged.
 */
public final class BillingCallback {
    public final Object host;
    public final byte kind;

    public BillingCallback(Object host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    /** The owned purchases were rechecked (the paid flags in the prefs are up to date); changed: a flag changed. */
    public void onPurchasesChanged(boolean changed) {
        // Other kinds ignore this call.
        if (kind == 7) {
            MainActivity activity = (MainActivity) host;
            // A finishing activity gets no updates, so no UI work is done on a screen that is
            // closing.
            if (activity.isFinishing()) {
                return;
            }
            AppLog.d("MainActivity: onPurchasesChanged");
            if (changed) {
                // -1 is passed through to reconnectVpnOnPurchase, and the VPN is restarted only
                // when a flag changed.
                activity.reconnectVpnOnPurchase(-1);
            }
            // The tip, the ad toggle and the ads are refreshed on every recheck, changed or not,
            // with ad permission read again from the prefs.
            activity.showGuideTip(null, null, true);
            activity.updateAdToggleIcon();
            activity.showAds(PermissionUtils.isAdsAllowed(activity, activity.prefs));
        }
    }

    /** Billing failed with the given result: nothing changes, the failure is logged. */
    public void fail(ResultCode result) {
        AppLog.w("BillingCallback: billing failed: " + result);
    }
}
