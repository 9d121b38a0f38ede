/*
 * Hands a finished load's rows to the main screen's list adapter, then always calls onPostUpdate,
 * even when there is no adapter.
 */
package unnamed;

import java.util.ArrayList;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Applies a loaded list to the adapter (posted 150 ms after the load). Kind 0, the first load of
 * the screen: the rows are added step by step (AppListAdapter.updateList). Kind 1, any other
 * load: the rows replace the list at once. Both end with onPostUpdate.
 */
public final class ProgressRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * A raw ArrayList; the rows are passed on without checking their type.
     */
    public final ArrayList data;
    /**
     * Passed to replaceList; the first-load path ignores it.
     */
    public final boolean silentUpdate;
    /**
     * Handed on to onPostUpdate unchanged.
     */
    public final boolean showProgressDialog;
    public final byte kind;

    public ProgressRunnable(MainActivity activity, ArrayList data, boolean silentUpdate,
            boolean showProgressDialog, byte kind) {
        this.activity = activity;
        this.data = data;
        this.silentUpdate = silentUpdate;
        this.showProgressDialog = showProgressDialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        final AppListAdapter adapter = activity.appListAdapter;
        if (adapter != null) {
            // A null result is treated as an empty list, so the adapter is never given null.
            final ArrayList rows = (data == null) ? new ArrayList() : data;
            if (kind == 0) {
                adapter.updateList(null, 0, rows, false, false, false);
            }
            else {
                // A silent update keeps the scroll position; others return to the top.
                adapter.replaceList(null, rows, false, silentUpdate);
            }
        }
        activity.onPostUpdate(showProgressDialog);
    }
}
