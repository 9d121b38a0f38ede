/*
 * Manages the banner inside the main screen's banner layout. setup builds a new ad view sized by
 * largeBanner, attaches it and starts a load; resume forwards to that view and may reload it; hide
 * and destroy tear it down. The layout is looked up again on every call rather than kept. The ad
 * listener shows the layout on a successful load, and on a failure hides it and reports the
 * failure to the host activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * The bottom banner of the main screen (adaptive, large when the remote config asks, collapsible
 * unless the device or the config disallow it). It lives in R.id.banner_ad_layout and is hidden
 * whenever ads are not allowed, while the ads guide shows, or when a load fails.
 */
public final class BannerAdLoader {
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public final MainActivity host;
    public final Activity activity;
    public boolean largeBanner;
    public boolean collapsible;
    public int orientation;
    public boolean enabled;
    public AdContainerView adContainer;

    public BannerAdLoader(MainActivity host, Activity activity) {
        this.host = host;
        this.activity = activity;
        // The orientation is read here and read again on every setup.
        this.orientation = activity.getResources().getConfiguration().orientation;
    }

    /**
     * Returns null when the view is missing or is not a ViewGroup, which setup treats as a reason
     * to hide the banner.
     */
    private ViewGroup layout() {
        final View v = activity.findViewById(R.id.banner_ad_layout);
        return (v instanceof ViewGroup) ? (ViewGroup) v : null;
    }

    public void setup(Activity activity, boolean allowAds, boolean showAdsGuide) {
        orientation = activity.getResources().getConfiguration().orientation;
        final ViewGroup layout = layout();
        // Any blocking condition hides and destroys the banner instead of leaving an earlier one
        // on screen.
        if (!allowAds || showAdsGuide || layout == null) {
            hide();
            return;
        }
        // The previous ad view is destroyed before a new one replaces it, so a repeated setup does
        // not leave the old view running.
        destroy();
        enabled = true;
        final AdContainerView adView = new AdContainerView(activity);
        // largeBanner is read only here, so a change takes effect on the next setup.
        adView.setAdSize(largeBanner ? BannerAdSize.LARGE_BANNER : BannerAdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdListener(new AdContainerView.Listener() {
            @Override
            public void onAdLoaded() {
                // The listener uses the layout found during this setup call.
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String message) {
                AppLog.i("BannerAdLoader: onAdFailedToLoad: " + errorCode + " " + message);
                layout.setVisibility(View.GONE);
                host.onAdLoadFailed("banner", errorCode);
            }
        });
        adContainer = adView;
        // Old children are removed, so the layout holds just the new view.
        layout.removeAllViews();
        layout.addView(adView);
        // The load starts only after the view is attached to the layout.
        adView.loadAd(null);
    }

    public void resume(boolean reload) {
        // Does nothing until setup has created an ad view, or after hide or destroy.
        if (adContainer == null) {
            return;
        }
        adContainer.resume();
        if (reload) {
            adContainer.loadAd(null);
        }
    }

    public void hide() {
        // enabled stays false until the next setup that passes its checks.
        enabled = false;
        destroy();
        final ViewGroup layout = layout();
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        if (adContainer != null) {
            adContainer.destroy();
            // Clearing the field lets destroy be called again safely and turns resume into a
            // no-op.
            adContainer = null;
        }
    }

    /** The ad hosts are no longer reachable (excluded from the VPN): drop the banner. */
    public void release() {
        hide();
    }
}
