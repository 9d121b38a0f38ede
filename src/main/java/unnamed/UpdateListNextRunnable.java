/*
 * Incremental fill step: adds one row from appList to the adapter and notifies a single insertion,
 * then calls updateList with index + 1 so the adapter decides how to continue.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One step of AppListAdapter.updateList: adds the row at index, then asks for the next step.
 */
public final class UpdateListNextRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final ArrayList appList;
    public final int index;
    public final String query;
    public final boolean toTop;
    public final boolean selectedAdActionHandled;
    public final boolean pendingAdActionHandled;

    public UpdateListNextRunnable(AppListAdapter adapter, ArrayList appList, int index, String query,
            boolean toTop, boolean selectedAdActionHandled, boolean pendingAdActionHandled) {
        this.adapter = adapter;
        this.appList = appList;
        this.index = index;
        this.query = query;
        this.toTop = toTop;
        this.selectedAdActionHandled = selectedAdActionHandled;
        this.pendingAdActionHandled = pendingAdActionHandled;
    }

    @Override
    public void run() {
        // The check and the add happen together under the adapter lock, so a concurrent clear or
        // cancel cannot slip between them.
        synchronized (adapter.lock) {
            // Stops without action when the adapter was cleared, a cancel is pending, or index has
            // passed the end; for example, index 5 of a 5-row list.
            if (adapter.cleared || adapter.cancelPending || index >= appList.size()) {
                return;
            }
            adapter.items.add(appList.get(index));
            adapter.notifyItemInserted(adapter.items.size() - 1);
        }
        // updateList is called outside the lock, with every other argument passed through
        // unchanged.
        adapter.updateList(query, index + 1, appList, toTop, selectedAdActionHandled, pendingAdActionHandled);
    }
}
