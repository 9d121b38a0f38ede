/*
 * Wraps the ads SDK start-up behind a process-wide flag, and decides whether ads may be requested
 * from a stored preference and the consent state.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import prefs.PreferenceStore;

/**
 * Ads glue: the SDK start and the "may ads be shown" check.
 */
public final class PermissionUtils {
    /**
     * Set only from the SDK's completion callback, so a call made while start-up is still running
     * calls initialize again.
     */
    public static volatile boolean initialized;

    private PermissionUtils() {
    }

    /** Starts the ads SDK once; listener, when given, is told when it is ready. */
    public static void initializeAds(Context context, String tag, Runnable listener) {
        if (initialized) {
            if (listener != null) {
                listener.run();
            }
            return;
        }
        try {
            MobileAds.initialize(context, status -> {
                initialized = true;
                AppLog.i(tag + ": ads initialized");
                if (listener != null) {
                    listener.run();
                }
            });
        }
        catch (Exception e) {
            // If the start throws, the error is logged and the listener is never called.
            AppLog.e(tag + ": ads initialize failed: " + e);
        }
    }

    /**
     * Ads may be shown when the user lets them show (not hidden, no purchase that hides them) and
     * consent allows requesting them.
     */
    public static boolean isAdsAllowed(Context context, PreferenceStore prefs) {
        // With no store, or a store that says ads are hidden, the answer is false and consent is
        // not asked.
        if (prefs == null || !prefs.isAdsShown()) {
            return false;
        }
        return ConsentHelper.getInstance(context).canRequestAds();
    }
}
