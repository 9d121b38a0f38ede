/*
 * Owns one screen's banner ad view and moves it between host containers. loadAd creates the view
 * once with its own SDK listener, reparents it into the requested host and starts a load; the
 * listener's callbacks later set loaded and state and forward them to the optional
 * AdEventListener. apply, reload and resume reuse the remembered host and ad unit. hide pauses the
 * view and empties its host, and destroy releases everything so that the next loadAd starts from
 * scratch.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import adconfig.AdConfig;
import unnamed.AdContainerView;
import unnamed.AppLog;
import unnamed.BannerAdSize;

/**
 * Glue over the Google Mobile Ads banner / interstitial of one screen. A load creates the ad
 * view in the given host (a ViewGroup; the banner moves between app rows on the main screen) and
 * asks the SDK for an ad; only a reported success sets {@link #loaded}. {@link #apply} loads
 * again into the current host.
 * {@link #state}: 0 idle, 1 loading, 2 loaded, 3 failed (the row then shows no placeholder).
 */
public class AdManager {
    public static final String TAG = "AdManager: ";
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;

    public final Context context;
    public final AdConfig config;
    public int orientation;
    public boolean loaded;
    public boolean autoLoad;
    public int state = STATE_IDLE;
    /** The host the ad view currently sits in. */
    public ViewGroup adContainer;
    /** The ad view (created on the first load). */
    public AdContainerView adView;
    public Drawable adBackground;
    /** Told about the ad's life (the unblock screen's interstitial). */
    public AdEventListener listener;
    private String adUnitId;

    public AdManager(Context context, AdConfig config) {
        this.context = context;
        // A null config falls back to DEFAULT, so config is never null after construction;
        // autoLoad starts as the config's value but is a separate field that can change later.
        this.config = config != null ? config : AdConfig.DEFAULT;
        this.autoLoad = this.config.autoLoad;
        this.orientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Loads an ad into the host when ads are to be shown; otherwise hides it. Returns true when
     * a load was started.
     */
    public boolean loadAd(Activity activity, ViewGroup host, String adUnit, boolean show, boolean personalized) {
        // Orientation is refreshed from the calling activity on every call, even when ads are off,
        // so a later first creation picks the size for the current screen.
        orientation = activity.getResources().getConfiguration().orientation;
        // When ads are not to be shown, nothing is loaded: the host is emptied and hidden, the
        // existing view is paused, and false is returned.
        if (!show) {
            hide();
            return false;
        }
        // Remembered so that apply can load again without being handed the unit id.
        adUnitId = adUnit;
        // The view and its listener are built only once per AdManager until destroy, and later
        // calls reuse them. A changed adUnit or orientation therefore does not alter an existing
        // view.
        if (adView == null) {
            adView = new AdContainerView(activity);
            adView.setAdUnitId(adUnit);
            // Landscape gets the shorter BANNER size; any other orientation gets LARGE_BANNER.
            adView.setAdSize(orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? BannerAdSize.BANNER : BannerAdSize.LARGE_BANNER);
            adView.setAdListener(new AdContainerView.Listener() {
                @Override
                public void onAdLoaded() {
                    // Only this callback sets loaded. It re-shows the current host, which an
                    // earlier failure or hide may have left GONE.
                    loaded = true;
                    state = STATE_LOADED;
                    if (adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode, String message) {
                    AppLog.d(TAG + "load failed: " + errorCode + " " + message);
                    loaded = false;
                    state = STATE_FAILED;
                    if (adContainer != null) {
                        // A failure empties and hides whichever host holds the view at that
                        // moment, so the row shows no blank placeholder; the view itself is kept
                        // and can be reloaded.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onAdFailedToLoad(message);
                    }
                }
            });
        }
        // Reparents only when a host is given and differs from the current parent. The view is
        // removed from its old ViewGroup first, because a View that has a parent cannot be added
        // elsewhere. With a null host the view stays where it is.
        if (host != null && adView.getParent() != host) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer = host;
            // The host's background is captured at the moment the view moves in.
            adBackground = host.getBackground();
            host.addView(adView);
        }
        // Set before the request so the listener's later result overwrites it; if the request
        // throws, state becomes failed and false is returned.
        state = STATE_LOADING;
        try {
            adView.loadAd(null);
        } catch (Exception e) {
            AppLog.e(TAG + "load: " + e);
            state = STATE_FAILED;
            return false;
        }
        return true;
    }

    /** Shows (loads) or hides the screen's banner. */
    public void apply(Activity activity, boolean show, boolean personalized) {
        // Reuses the host and unit of the last load, falling back to the fixed unit id when loadAd
        // has never stored one.
        loadAd(activity, adContainer, adUnitId != null ? adUnitId : "ca-app-pub-0000000000000000/0000000000", show, personalized);
    }

    /** The ad view was moved into a new row. */
    public void onAdAttached() {
        if (adView != null) {
            // Only resumes the existing view; no new ad is requested.
            adView.resume();
        }
    }

    public void resume(boolean reload) {
        if (adView == null) {
            return;
        }
        // With reload true a fresh ad is requested (skipped while one is already loading); with
        // false the paused view is just resumed.
        if (reload) {
            reload(false);
        } else {
            adView.resume();
        }
    }

    public void reload(boolean force) {
        // Without force, a request already in flight is not restarted. With no view nothing
        // happens and state is left as it is.
        if (adView != null && (force || !adView.isLoading())) {
            state = STATE_LOADING;
            adView.loadAd(null);
        }
    }

    /** Takes the ad out of its host; a loaded ad stays for the next show. */
    public void hide() {
        if (adContainer != null) {
            // The host is left empty and GONE. adView is only paused, not destroyed, so a later
            // loadAd can add it again.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroy() {
        // hide runs first so the view is paused and detached before it is destroyed; clearing the
        // fields afterwards makes the next loadAd build a new view.
        hide();
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        adContainer = null;
        loaded = false;
        state = STATE_IDLE;
    }
}
