/*
 * One listener class serves both the close button and the card, chosen by kind. Both hide the card
 * first, and only kind 1 then calls openSettings.
 */
package unnamed;

import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Ads guide card. Kind 0 (close button) hides it. Kind 1 (the card) hides it and opens the
 * settings screen, where ads can be turned on or off; onResume applies the choice on return.
 */
public final class AdsGuideListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View card;
    public final byte kind;

    public AdsGuideListener(MainActivity activity, View card, byte kind) {
        this.activity = activity;
        this.card = card;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Only the view is hidden; nothing is stored here.
        card.setVisibility(View.GONE);
        if (kind == 1) {
            activity.openSettings(0, null, null);
        }
    }
}
