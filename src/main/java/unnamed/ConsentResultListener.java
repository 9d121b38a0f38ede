/*
 * Finishes the main screen's consent step: it logs any form error and, unless the activity is
 * finishing, re-applies the ads setting, but only when requestNeeded was true at construction.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * End of the consent step of the main screen (form dismissed or update failed, with the error or
 * null). When the consent state was still open before the step, the ads are set up again for
 * the state now known.
 */
public final class ConsentResultListener {
    public final MainActivity activity;
    /**
     * Fixed at construction; when false, a dismissal changes nothing on screen.
     */
    public final boolean requestNeeded;

    public ConsentResultListener(MainActivity activity, boolean requestNeeded) {
        this.activity = activity;
        this.requestNeeded = requestNeeded;
    }

    public void onConsentFormDismissed(Object formError) {
        if (formError != null) {
            AppLog.d(ConsentHelper.TAG + "gatherConsent: error: " + formError);
        }
        if (activity.isFinishing()) {
            return;
        }
        if (requestNeeded) {
            activity.showAds(PermissionUtils.isAdsAllowed(activity, activity.prefs));
        }
    }
}
