/*
 * Long-click handler that forwards to the row's root view and reports that view's result.
 */
package unnamed;

import android.view.View;

/**
 * Long-press on the check area of an app row: the same as a long-press on the row.
 */
public final class SelectLongClickListener implements View.OnLongClickListener {
    public final AppItemHolder holder;

    public SelectLongClickListener(AppItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when rootView is null, leaving the event unconsumed.
        return holder.rootView != null && holder.rootView.performLongClick();
    }
}
