/*
 * Runs after the consent update. It stops if the activity is finishing and logs when the status
 * says a form is required. It then reports a dismissal to the result listener, which makes the ads
 * decision.
 */
package unnamed;

import android.app.Activity;

/**
 * Success of the consent update (kind 0): loads and shows the consent form if it is required,
 * then tells the result listener. Here no form is required, so the listener hears at once.
 */
public final class ConsentRequest {
    public final ConsentHelper helper;
    public final ConsentResultListener resultListener;
    public final Activity activity;
    public final byte kind;

    public ConsentRequest(ConsentHelper helper, ConsentResultListener resultListener, Activity activity, byte kind) {
        this.helper = helper;
        this.resultListener = resultListener;
        this.activity = activity;
        this.kind = kind;
    }

    /** loadAndShowConsentFormIfRequired. */
    public void proceed() {
        if (activity.isFinishing()) {
            return;
        }
        if (helper.getConsentStatus() == ConsentHelper.STATUS_REQUIRED) {
            AppLog.i(ConsentHelper.TAG + "consent form required but not available");
        }
        // Null means no form error, so the listener goes straight to its ads check.
        resultListener.onConsentFormDismissed(null);
    }
}
