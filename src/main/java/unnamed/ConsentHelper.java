/*
 * Keeps one process-wide consent status and answers whether ads may be requested. getInstance
 * creates the single instance lazily under the class lock, so every caller shares its status
 * whatever context it passes. requestConsent sets the status to not required and posts the success
 * request's proceed to the main looper. isRequestNeeded and canRequestAds then read that status.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Glue over the ads consent (UMP) information. Status values as UMP: 0 unknown, 1 not required,
 * 2 required, 3 obtained. No consent form is ever required here: an update reports success and
 * the status becomes "not required".
 */
public final class ConsentHelper {
    public static final String TAG = "ConsentHelper: ";
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_NOT_REQUIRED = 1;
    public static final int STATUS_REQUIRED = 2;
    public static final int STATUS_OBTAINED = 3;

    private static ConsentHelper instance;

    public final Context context;
    /**
     * Volatile, so a write made on one thread is seen by reads on another.
     */
    public volatile int consentStatus = STATUS_UNKNOWN;
    /**
     * Bound to the main looper, so the posted proceed always runs on the UI thread, even when
     * requestConsent is called from elsewhere.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentHelper(Context context) {
        // Keeping the application context stops the singleton from holding an activity; the given
        // context is the fallback only when no application context exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    /**
     * Updates the consent information (requestConsentInfoUpdate). On success the request, when
     * given, proceeds on the main thread. The failure callback is never called here.
     */
    public void requestConsent(Activity activity, ConsentRequest onSuccess, Object onFailure) {
        consentStatus = STATUS_NOT_REQUIRED;
        AppLog.i(TAG + "requestConsent: status=" + consentStatus);
        if (onSuccess != null) {
            // The request runs later on the main thread, never inside this call.
            handler.post(onSuccess::proceed);
        }
    }

    /** Whether a consent form must be shown before ads (the privacy options are required). */
    public boolean isRequestNeeded() {
        return consentStatus == STATUS_REQUIRED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** Ads may be requested once consent is not required or was obtained. */
    public boolean canRequestAds() {
        return consentStatus == STATUS_NOT_REQUIRED || consentStatus == STATUS_OBTAINED;
    }
}
