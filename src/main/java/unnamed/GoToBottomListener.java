/*
 * Scrolls the main app list to its last row on click. It does nothing when the adapter or list
 * view is not there yet, or when the list is empty.
 */
package unnamed;

import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * go_to_bottom_btn: scrolls the app list to its last row.
 */
public final class GoToBottomListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View button;

    public GoToBottomListener(MainActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        final AppListAdapter adapter = activity.appListAdapter;
        if (adapter == null || activity.appListView == null) {
            return;
        }
        final int count = adapter.getItemCount();
        if (count > 0) {
            // count - 1 is the last adapter position; with 40 rows the list scrolls to position
            // 39.
            activity.appListView.scrollToPosition(count - 1);
        }
    }
}
