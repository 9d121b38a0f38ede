/*
 * Runs later to finish a scroll. It scrolls the adapter to a child position; when the adapter was
 * cleared or the position is out of range, it re-enables the main screen's controls instead.
 */
package unnamed;

/**
 * Kind 2: ends AppListAdapter.scrollToGroup by scrolling to the group's first child.
 */
public final class PositionRunnable implements Runnable {
    public final AppListAdapter adapter;
    public final int position;
    public final byte kind;

    public PositionRunnable(AppListAdapter adapter, int position, byte kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (adapter.cleared || position < 0 || position >= adapter.getItemCount()) {
            adapter.mainActivity.setControlsEnabled(true, false);
            return;
        }
        adapter.scrollToChild(position);
    }
}
