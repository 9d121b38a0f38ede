/*
 * Ads-facing subclass of PreferenceStore. Its isAdsEnabled just returns isAdsShown, so it answers
 * from the same stored keys and purchase flags.
 */
package prefs;

/**
 * The ads view of the preference store: the same provider-backed string prefs, plus whether
 * app-open ads may run (never for premium users or while hide-ads is active).
 */
public class AdsPreferences extends PreferenceStore {
    public AdsPreferences(android.content.Context context) {
        super(context, false);
    }

    public boolean isAdsEnabled() {
        return isAdsShown();
    }
}
