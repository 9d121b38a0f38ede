/*
 * Forwards a swipe-to-refresh gesture to the overall data-usage activity when the kind is 12.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/** Pull-to-refresh kinds. Kind 12: reloads the overall data-usage list. */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final OverallDataUsageActivity activity;

    public RefreshListener(int kind, OverallDataUsageActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Any other kind makes the gesture a no-op, and this listener does not stop the refresh
        // indicator itself.
        if (kind == 12) {
            activity.refreshData();
        }
    }
}
