/*
 * Tracks a single app-open ad in public fields that AppOpenAdCallback also writes: appOpenAd with
 * its loadTime, plus the isLoadingAd and isShowingAd flags. loadAd refuses to start while a load
 * runs or a fresh ad is held. isAdAvailable ages the ad out by comparing the wall clock with
 * loadTime.
 */
package dev.soldavo.android.netblocker.ads;

import android.app.Activity;

import prefs.AdsPreferences;
import unnamed.AppLog;

/**
 * Loads and keeps one app-open ad, in the usual Google Mobile Ads pattern: an ad is loaded
 * ahead of time, kept for at most four hours, and shown by AdsApplication when the app comes
 * back to the foreground. No ads SDK is bundled here, so every load reports "no fill" and no ad
 * is ever available.
 */
public class AppOpenAdManager {
    public static final String TAG = "AppOpenAdManager: ";
    /**
     * Four hours in milliseconds, 4 × 60 × 60 × 1000 = 14,400,000; the L suffix makes the product
     * a long.
     */
    private static final long AD_LIFETIME_MS = 4L * 60 * 60 * 1000;

    public final AdsPreferences adsPreferences;
    public AppOpenAd appOpenAd;
    public boolean adsEnabled;
    public boolean isLoadingAd;
    public boolean isShowingAd;
    public int openAppCount;
    public long loadTime;

    public AppOpenAdManager(AdsPreferences adsPreferences) {
        this.adsPreferences = adsPreferences;
        int count = adsPreferences.getInt("open_app_count_for_open_ads");
        // A negative stored count is clamped to 0 by Math.max.
        this.openAppCount = Math.max(count, 0);
        this.adsEnabled = false;
    }

    /** An ad was loaded and is not older than its lifetime. */
    public boolean isAdAvailable(Activity activity) {
        // The comparison is strict, so an ad exactly AD_LIFETIME_MS old counts as expired.
        return appOpenAd != null && System.currentTimeMillis() - loadTime < AD_LIFETIME_MS;
    }

    public void loadAd(Activity activity) {
        // This guard keeps overlapping calls, such as the one AppOpenAdCallback makes after a
        // failed show, from starting a second load.
        if (isLoadingAd || isAdAvailable(activity)) {
            return;
        }
        isLoadingAd = true;
        // Without the ads SDK the load fails at once, like a request with no fill.
        isLoadingAd = false;
        appOpenAd = null;
        AppLog.d(TAG + "loadAd: onAdFailedToLoad: no ad available");
    }

    /** Stand-in for the SDK's loaded app-open ad (com.google.android.gms.ads.appopen.AppOpenAd). */
    public static class AppOpenAd {
        public AppOpenAdCallback callback;

        public void setFullScreenContentCallback(AppOpenAdCallback callback) {
            this.callback = callback;
        }

        /** Nothing to draw: the ad reports that it could not be shown. */
        public void show(Activity activity) {
            // With no callback registered, show does nothing at all.
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent("no ad");
            }
        }
    }
}
