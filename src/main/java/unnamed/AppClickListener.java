/*
 * Each row gets a listener built with its app, holder and ListRow, plus whether selection mode was
 * on when the row was bound. In selection mode, a probe copy carries the wanted checked state into
 * adapter.setAppSelected, and the list is redrawn only if that call reports a change. Otherwise
 * the app's expanded flag is flipped, saved through appDataHelper, and the row is redrawn.
 */
package unnamed;

import android.view.View;

/**
 * Tap on an app row. In selection mode it checks or unchecks the app (and the apps sharing its
 * uid); otherwise it expands or collapses the row's details, remembering the choice.
 */
public final class AppClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final boolean selected;
    public final AppEntry app;
    public final AppItemHolder holder;
    public final ListRow row;

    public AppClickListener(AppListAdapter adapter, boolean selected, AppEntry app, AppItemHolder holder, ListRow row) {
        this.adapter = adapter;
        this.selected = selected;
        this.app = app;
        this.holder = holder;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // selected is fixed at construction, so it reflects the mode when the row was bound. A row
        // without a group falls through to expand or collapse.
        if (selected && row.group != null) {
            // A new entry with the same uid, id, name and package. Only its checked flag is set,
            // to the opposite of the app's current state; app itself is not changed here.
            final AppEntry probe = new AppEntry(app.uid, app.id, app.name, app.packageName);
            probe.checked = !app.checked;
            if (adapter.setAppSelected(probe, row.group)) {
                adapter.updateSelectedCount();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        app.expanded = !app.expanded;
        adapter.mainActivity.appDataHelper.setExpanded(app.packageName, app.expanded);
        // getAdapterPosition gives -1 when the holder has no current position; the whole list is
        // then redrawn instead.
        final int position = holder.getAdapterPosition();
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }
}
