/*
 * Applies one block toggle for an app row, then redraws as little as it can. When the adapter
 * reports that other rows changed, the whole list is redrawn. Otherwise only the row at position
 * is redrawn, plus that group's header if the group's combined state changed.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Block buttons of an app row, by kind: 0 internet, 1 Wi-Fi, 2 mobile data. The adapter stores
 * the change, updates the blocked count and tells the VPN; the row (or the whole list when other
 * rows share the uid) and the group header are redrawn.
 */
public final class AppToggleListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final AppEntry app;
    public final ListRow row;
    public final int position;
    public final byte kind;

    public AppToggleListener(AppListAdapter adapter, AppEntry app, ListRow row, int position, byte kind) {
        this.adapter = adapter;
        this.app = app;
        this.row = row;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final boolean listChanged;
        switch (kind) {
            case 1:
                listChanged = adapter.toggleMobile(app, true, -1); // flips Wi-Fi
                break;
            case 2:
                listChanged = adapter.toggleInternet(app, true, -1); // flips mobile data
                break;
            default:
                // Kind 0 and any unknown kind toggle the internet block.
                listChanged = adapter.toggleAll(app, true, -1);
        }
        if (listChanged) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.notifyItemChanged(position);
        // items is scanned while holding adapter.lock, and the header is notified only after the
        // lock is released.
        if (adapter.hasGroupChanged(row.group)) {
            int groupIndex = -1;
            synchronized (adapter.lock) {
                final ArrayList items = adapter.items;
                for (int i = 0; i < items.size(); i++) {
                    final ListRow r = (ListRow) items.get(i);
                    // Headers match by group id through AppGroup.equals, and the first matching
                    // header is used.
                    if (r.isGroup() && row.group.equals(r.group)) {
                        groupIndex = i;
                        break;
                    }
                }
            }
            // If no header for the group is in the list, only the app row is redrawn.
            if (groupIndex >= 0) {
                adapter.notifyItemChanged(groupIndex);
            }
        }
    }
}
