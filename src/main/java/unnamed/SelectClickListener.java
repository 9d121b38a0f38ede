/*
 * Click handler that forwards a tap to the row's root view, so the row's own click listener
 * decides what the tap does.
 */
package unnamed;

import android.view.View;

/**
 * Tap on the check area of an app row: the same as a tap on the row (which checks the app in
 * selection mode).
 */
public final class SelectClickListener implements View.OnClickListener {
    public final AppItemHolder holder;
    public final boolean selected;

    public SelectClickListener(AppItemHolder holder, boolean selected) {
        this.holder = holder;
        this.selected = selected;
    }

    @Override
    public void onClick(View v) {
        // rootView may be null, and then the tap is ignored.
        if (holder.rootView != null) {
            holder.rootView.performClick();
        }
    }
}
