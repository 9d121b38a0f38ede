/*
 * Static helper that decides whether ads appear by delegating to PreferenceStore.isAdsShown; a
 * null store is replaced by a fresh one read from the context.
 */
package ads;

import android.content.Context;

import prefs.PreferenceStore;

/**
 * Whether a screen shows ads: not for a premium user, not during a hide-ads period, not when
 * the user switched them off (PreferenceStore.isAdsShown).
 */
public final class AdPolicy {
    private AdPolicy() {
    }

    public static boolean shouldShowAds(Context context, PreferenceStore prefs) {
        PreferenceStore store = prefs != null ? prefs : new PreferenceStore(context, false);
        return store.isAdsShown();
    }
}
