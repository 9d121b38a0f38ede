/*
 * Pull-to-refresh handler for the main app list that hands the refresh back to MainActivity,
 * choosing between re-running a search and a full list reload.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Pull-to-refresh on the main list (kind 7): reloads the list, or re-runs the search in search
 * mode.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;
    public final byte kind;

    public RefreshListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onRefresh() {
        // searchMode picks the path: in search mode the text currently in searchEditText is
        // searched again, so the refreshed list stays filtered.
        if (activity.searchMode) {
            activity.searchAppList(activity.searchEditText.getText().toString(), false);
        }
        else {
            activity.refreshAppList(false, false);
        }
    }
}
