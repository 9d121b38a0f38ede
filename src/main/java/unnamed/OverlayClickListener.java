/*
 * An empty click handler: set on an overlay, it makes the overlay consume taps, so the views
 * beneath get none.
 */
package unnamed;

import android.view.View;

/**
 * Click listener of the list overlay: it only swallows taps while the controls are disabled.
 */
public final class OverlayClickListener implements View.OnClickListener {
    public OverlayClickListener() {
    }

    @Override
    public void onClick(View v) {
        // consume
    }
}
