/*
 * Handles a long press on an app row by switching the adapter into selection mode for the row's
 * group and marking the pressed app as checked.
 */
package unnamed;

import android.view.View;

/**
 * Long-press on an app row: enters selection mode for the app's group with this app checked.
 * Rows without a group (groups hidden, search results) have no selection mode.
 */
public final class AppLongClickListener implements View.OnLongClickListener {
    public final AppListAdapter adapter;
    public final AppEntry app;
    public final AppItemHolder holder;
    public final ListRow row;

    public AppLongClickListener(AppListAdapter adapter, AppEntry app, AppItemHolder holder, ListRow row) {
        this.adapter = adapter;
        this.app = app;
        this.holder = holder;
        this.row = row;
    }

    @Override
    public boolean onLongClick(View v) {
        final AppGroup group = row.group;
        // Returning false leaves the long press unconsumed, so group-less rows start no selection.
        if (group == null) {
            return false;
        }
        adapter.setSelectedGroup(group);
        // setAppSelected copies the wanted state from a probe entry to every app with the uid
        final AppEntry probe = new AppEntry(app.uid, app.id, app.name, app.packageName);
        probe.checked = true;
        // A true result means list content changed, so every row is redrawn; in either case the
        // selected count is updated afterwards.
        if (adapter.setAppSelected(probe, group)) {
            adapter.notifyDataSetChanged();
        }
        adapter.updateSelectedCount();
        return true;
    }
}
