/*
 * Callback object tied to one shown ad. On a failed show it resets the manager's shared ad fields,
 * tells the listener the ad is finished, and starts loading a replacement.
 */
package dev.soldavo.android.netblocker.ads;

import android.app.Activity;

import adsupport.ShowAdCompleteListener;
import unnamed.AppLog;

/**
 * Full-screen callbacks of one shown app-open ad. When the ad fails to show, the manager forgets
 * it, the listener is told, and the next ad is loaded.
 */
public class AppOpenAdCallback {
    public final AppOpenAdManager manager;
    public final ShowAdCompleteListener listener;
    public final Activity activity;

    public AppOpenAdCallback(AppOpenAdManager manager, ShowAdCompleteListener listener, Activity activity) {
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
    }

    public void onAdFailedToShowFullScreenContent(Object error) {
        AppLog.d(AppOpenAdManager.TAG + "onAdFailedToShowFullScreenContent: " + error);
        finish();
    }

    /**
     * The order matters: appOpenAd is cleared before loadAd, otherwise isAdAvailable would still
     * see the old ad and loadAd would return without loading.
     */
    private void finish() {
        manager.appOpenAd = null;
        manager.isShowingAd = false;
        listener.onShowAdComplete();
        manager.loadAd(activity);
    }
}
