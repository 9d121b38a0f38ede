/*
 * Layout-change listener that keeps two spacer views in step with a card container. Both spacers
 * are shown when any direct child of the container is visible and set to GONE otherwise.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the paddings above and below the tip cards only while at least one card is visible.
 */
public final class TipLayoutListener implements View.OnLayoutChangeListener {
    public final View cardsLayout;
    public final View paddingTop;
    public final View paddingBottom;

    public TipLayoutListener(View cardsLayout, View paddingTop, View paddingBottom) {
        this.cardsLayout = cardsLayout;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean anyVisible = false;
        // A container that is not a ViewGroup counts as having no visible cards, so the paddings
        // are hidden.
        if (cardsLayout instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) cardsLayout;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only direct children are checked, and INVISIBLE counts as not shown; the first
                // VISIBLE child ends the scan.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    anyVisible = true;
                    break;
                }
            }
        }
        final int visibility = anyVisible ? View.VISIBLE : View.GONE;
        // Changing visibility inside a layout pass is posted to the next frame.
        if (paddingTop.getVisibility() != visibility || paddingBottom.getVisibility() != visibility) {
            // The post is skipped when both paddings already match, so layout passes that change
            // nothing queue no work.
            cardsLayout.post(() -> {
                paddingTop.setVisibility(visibility);
                paddingBottom.setVisibility(visibility);
            });
        }
    }
}
