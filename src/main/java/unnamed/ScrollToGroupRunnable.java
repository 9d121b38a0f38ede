/*
 * Deferred step that moves the main list toward a group row and carries everything
 * AppListAdapter.scrollToGroup needs to continue. The two constructors differ only in parameter
 * order, and that order sets far, which decides whether run first jumps the RecyclerView to
 * groupPosition. run stops early if the adapter has been cleared, and re-enables the activity's
 * controls in that case.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A step of AppListAdapter.scrollToGroup. The argument order tells the two cases apart: a group
 * far below the visible rows (groupPosition, firstVisible, items, ...) is jumped to first; a
 * group near them (groupPosition, items, firstVisible, ...) needs no jump. Both then finish the
 * scroll.
 */
public final class ScrollToGroupRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final int groupPosition;
    public final int firstVisible;
    public final ArrayList items;
    public final AppGroup group;
    public final int position;
    /**
     * Set only by the choice of constructor: true for the (groupPosition, firstVisible, items)
     * order, false for (groupPosition, items, firstVisible).
     */
    public final boolean far;

    public ScrollToGroupRunnable(AppListAdapter adapter, int groupPosition, int firstVisible,
            ArrayList items, AppGroup group, int position) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.firstVisible = firstVisible;
        this.items = items;
        this.group = group;
        this.position = position;
        this.far = true;
    }

    public ScrollToGroupRunnable(AppListAdapter adapter, int groupPosition, ArrayList items,
            int firstVisible, AppGroup group, int position) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.firstVisible = firstVisible;
        this.items = items;
        this.group = group;
        this.position = position;
        this.far = false;
    }

    @Override
    public void run() {
        // On a cleared adapter nothing is scrolled; the controls are turned back on and the step
        // ends.
        if (adapter.cleared) {
            adapter.mainActivity.setControlsEnabled(true, false);
            return;
        }
        if (far) {
            adapter.mainActivity.appListView.scrollToPosition(groupPosition);
        }
        // Both cases end here, with position, groupPosition, the current size of items and items
        // itself handed on.
        adapter.scrollToGroup(position, groupPosition, items.size(), items, group);
    }
}
