/*
 * Closing step after the list has been filled: re-enables the list's vertical scrollbar, calls
 * updateAdVisibility(true), and reloads the native ad unless filtering is on or a pending ad
 * action was already handled.
 */
package unnamed;

/**
 * Last step of AppListAdapter.updateList: the scrollbar comes back and the ads of the list are
 * bound (the first expanded row takes the banner, the ad row is rebound).
 */
public final class UpdateListFinishRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final boolean filtering;
    public final boolean selectedAdActionHandled;
    public final boolean pendingAdActionHandled;

    public UpdateListFinishRunnable(AppListAdapter adapter, boolean filtering,
            boolean selectedAdActionHandled, boolean pendingAdActionHandled) {
        this.adapter = adapter;
        this.filtering = filtering;
        this.selectedAdActionHandled = selectedAdActionHandled;
        this.pendingAdActionHandled = pendingAdActionHandled;
    }

    @Override
    public void run() {
        // Nothing is touched once the adapter has been cleared.
        if (adapter.cleared) {
            return;
        }
        adapter.mainActivity.appListView.setVerticalScrollBarEnabled(true);
        adapter.updateAdVisibility(true);
        // While filtering, or when the pending ad action was already handled, the current native
        // ad is kept.
        if (!filtering && !pendingAdActionHandled) {
            adapter.reloadNativeAd(false);
        }
    }
}
