/*
 * Deferred work for AppListAdapter: run() re-lays the list with refreshList(-1, true, true) and
 * then updates the ad. Both steps are skipped once the adapter is marked cleared.
 */
package unnamed;

/**
 * Posted after a filtered AppListAdapter.replaceList (kind 13): once the results are laid out,
 * the ad row goes next to the first visible result and the expanded row takes the banner.
 */
public final class ActionRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final byte kind;

    public ActionRunnable(AppListAdapter adapter, byte kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A cleared adapter gets neither the refresh nor the ad update.
        if (adapter.cleared) {
            return;
        }
        adapter.refreshList(-1, true, true);
        adapter.updateAdVisibility(true);
    }
}
