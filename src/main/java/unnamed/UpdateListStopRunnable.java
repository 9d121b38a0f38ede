/*
 * Bulk finish for an incremental list fill: appends every row of appList the adapter does not yet
 * hold, refreshes the whole list and runs the finish step directly.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Ends AppListAdapter.updateList once the screen is full: the remaining rows are added at once,
 * then the finish work runs.
 */
public final class UpdateListStopRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final boolean selectedAdActionHandled;
    public final boolean pendingAdActionHandled;
    public final ArrayList appList;
    public final boolean filtering;

    public UpdateListStopRunnable(AppListAdapter adapter, boolean selectedAdActionHandled,
            boolean pendingAdActionHandled, ArrayList appList, boolean filtering) {
        this.adapter = adapter;
        this.selectedAdActionHandled = selectedAdActionHandled;
        this.pendingAdActionHandled = pendingAdActionHandled;
        this.appList = appList;
        this.filtering = filtering;
    }

    @Override
    public void run() {
        synchronized (adapter.lock) {
            if (adapter.cleared || adapter.cancelPending) {
                return;
            }
            // Starts at the current items count, taking items to hold a prefix of appList; for
            // example, with 4 items and 10 rows, rows 4 to 9 are added.
            for (int i = adapter.items.size(); i < appList.size(); i++) {
                adapter.items.add(appList.get(i));
            }
        }
        // One full refresh replaces the per-row insert notifications used by the incremental
        // steps.
        adapter.notifyDataSetChanged();
        // The finish step runs inline, not posted, so it follows the refresh on the same thread.
        new UpdateListFinishRunnable(adapter, filtering, selectedAdActionHandled, pendingAdActionHandled).run();
    }
}
