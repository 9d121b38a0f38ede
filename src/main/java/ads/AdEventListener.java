/*
 * Receives ad life events and, for kind 2, mirrors them into the unblock screen's adState and
 * interstitialShown fields. host is cast to UnblockActivity only for that kind, so other kinds may
 * pass any object. Failures are logged for every kind. A dismissal sets adState to -1 before
 * finishing, so the screen ends as soon as the user closes the ad.
 */
package ads;

import dev.soldavo.android.netblocker.appmonitor.UnblockActivity;
import unnamed.AppLog;

/**
 * App ad listener, by kind. Kind 2 follows the unblock screen's interstitial: adState 1 when
 * loaded, -1 when it failed or is gone, 2 while on screen; when it is dismissed the screen ends.
 */
public class AdEventListener {
    public final int kind;
    public final Object host;

    public AdEventListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    public void onAdLoaded() {
        if (kind == 2) {
            ((UnblockActivity) host).adState = 1;
        }
    }

    public void onAdFailedToLoad(Object error) {
        AppLog.d("UnblockActivity: onAdFailedToLoad: " + error);
        if (kind == 2) {
            ((UnblockActivity) host).adState = -1;
        }
    }

    public void onAdShowed() {
        if (kind == 2) {
            UnblockActivity activity = (UnblockActivity) host;
            activity.interstitialShown = true;
            activity.adState = 2;
        }
    }

    public void onAdDismissed() {
        if (kind == 2) {
            UnblockActivity activity = (UnblockActivity) host;
            activity.adState = -1;
            activity.finish();
        }
    }
}
