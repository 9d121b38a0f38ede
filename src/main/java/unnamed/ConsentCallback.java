/*
 * Receives the end of a consent form and routes it by the runtime type of its host. A
 * ConsentResultListener gets the error forwarded as is. A MainActivity that is not finishing
 * re-checks whether ads are allowed and shows or hides them. For any other host only a non-null
 * error is logged.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Consent (UMP) callbacks, kind 1: a dismissed form, told apart by the host. The main screen's
 * ConsentResultListener gets the form's error, so the ads decision still runs; for the
 * privacy-options form (options menu) the main screen applies the ads setting again, as the
 * consent may have changed.
 */
public final class ConsentCallback {
    public final Object host;
    public final byte kind;

    public ConsentCallback(Object host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    public void onConsentFormDismissed(Object formError) {
        if (formError != null) {
            AppLog.w("ConsentCallback: form error: " + formError);
        }
        if (host instanceof ConsentResultListener) {
            ((ConsentResultListener) host).onConsentFormDismissed(formError);
        } else if (host instanceof MainActivity) {
            MainActivity activity = (MainActivity) host;
            if (!activity.isFinishing()) {
                activity.showAds(PermissionUtils.isAdsAllowed(activity, activity.prefs));
            }
        }
    }
}
