/*
 * Both kinds store show_ads_tip and hide the card, so either tap dismisses the tip. Kind 1 also
 * records the click and opens the store first. The values are stored as the strings "true" and
 * "false".
 */
package unnamed;

import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Ads tip card. Kind 0 (close button): hide the card and store show_ads_tip=false. Kind 1 (the
 * card): store clicked_ads_tip=true, open the store page of the companion apps and hide the card.
 */
public final class AdsTipListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View card;
    public final byte kind;

    public AdsTipListener(MainActivity activity, View card, byte kind) {
        this.activity = activity;
        this.card = card;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            // Stored before openAppStore, so it is kept even if that call throws.
            activity.prefs.putString("clicked_ads_tip", "true");
            AppUtils.openAppStore(activity);
        }
        // Runs for both kinds.
        activity.prefs.putString("show_ads_tip", "false");
        card.setVisibility(View.GONE);
    }
}
