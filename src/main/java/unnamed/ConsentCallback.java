package unnamed;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Consent (UMP) callbacks, by kind.
 * Kind 1: a dismissed form, with its error, goes to the main screen's ConsentResultListener, so
 * the ads decision still runs.
 * Kind 2: the privacy-options form (options menu) was dismissed; the main screen applies the
 * ads setting again, as the consent may have changed.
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
        if (kind == 1 && host instanceof ConsentResultListener) {
            ((ConsentResultListener) host).onConsentFormDismissed(formError);
        } else if (kind == 2 && host instanceof MainActivity) {
            MainActivity activity = (MainActivity) host;
            if (!activity.isFinishing()) {
                activity.showAds(PermissionUtils.isAdsAllowed(activity, activity.prefs));
            }
        }
    }
}
