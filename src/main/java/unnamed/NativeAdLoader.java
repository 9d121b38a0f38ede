/*
 * Tracks whether an ad may be requested and when one was last requested. update stores the time
 * only while the loader is not destroyed and is allowed, and release clears the allowed flag
 * without touching the time.
 */
package unnamed;

import android.app.Activity;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * The ad refreshed whenever the VPN is switched (syncVpnState). Ads are requested only when
 * allowed and outside the ads guide; with no ads SDK in this build a request never fills, so
 * nothing is shown.
 */
public final class NativeAdLoader {
    public final MainActivity host;
    public final Activity activity;
    public boolean showAdsGuide;
    public volatile boolean destroyed;
    public boolean allowed;
    public long lastRequestTime;

    public NativeAdLoader(MainActivity host, Activity activity, boolean showAdsGuide) {
        this.host = host;
        this.activity = activity;
        this.showAdsGuide = showAdsGuide;
    }

    public void update(boolean allowAds, boolean force) {
        if (destroyed) {
            return;
        }
        // The ads guide overrides allowAds: allowAds true with showAdsGuide true still leaves
        // allowed false.
        allowed = allowAds && !showAdsGuide;
        if (!allowed) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        AppLog.i("NativeAdLoader: update: no ad available");
    }

    public void release() {
        allowed = false;
    }
}
