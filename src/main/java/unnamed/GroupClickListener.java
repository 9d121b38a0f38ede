/*
 * Handles a tap on a group header in the adapter's flat item list. In selection mode it toggles
 * the checks of the group's apps. Otherwise, under the adapter's lock, it finds the header and
 * removes or inserts the group's app rows right after it. It then sets the expanded flag on both
 * the row and the group and recomputes the ad row's position. The adapter is redrawn afterwards,
 * and an expand outside filtering scrolls to the group.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Tap on a group header. In selection mode for the group it checks every app (or unchecks them
 * all when all are checked). Otherwise it expands the group (its app rows go under the header,
 * and the list scrolls to them) or collapses it.
 */
public final class GroupClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final boolean selected;
    public final GroupViewHolder holder;
    public final AppGroup group;
    public final ListRow row;
    public final int position;
    public final boolean filtering;

    public GroupClickListener(AppListAdapter adapter, boolean selected, GroupViewHolder holder,
            AppGroup group, ListRow row, int position, boolean filtering) {
        this.adapter = adapter;
        this.selected = selected;
        this.holder = holder;
        this.group = group;
        this.row = row;
        this.position = position;
        this.filtering = filtering;
    }

    @Override
    public void onClick(View v) {
        if (selected) {
            // If every app is already checked this unchecks them all; otherwise it checks the
            // rest.
            checkAll(!adapter.isAllChecked(group));
            return;
        }
        int groupIndex;
        synchronized (adapter.lock) {
            final ArrayList items = adapter.items;
            // The header is looked up by identity instead of trusting the bound position; a header
            // no longer in the list ends the tap.
            groupIndex = items.indexOf(row);
            if (groupIndex < 0) {
                return;
            }
            if (row.expanded) {
                // remove the group's app rows (an ad row among them stays)
                int i = groupIndex + 1;
                // The loop stops at any group header or at another group's app, stepping over ad
                // rows. A removal does not advance i, because the next row shifts into that index.
                while (i < items.size()) {
                    final ListRow r = (ListRow) items.get(i);
                    if (r.isApp() && group.equals(r.group)) {
                        items.remove(i);
                    }
                    else if (!r.isApp() && !r.isGroup()) {
                        i++;
                    }
                    else {
                        break;
                    }
                }
                row.expanded = false;
                group.expanded = false;
            }
            else {
                int insertAt = groupIndex + 1;
                for (AppEntry a : group.getApps()) {
                    items.add(insertAt++, new ListRow(a, group));
                }
                row.expanded = true;
                group.expanded = true;
            }
            // The ad row is the first row that is neither an app nor a group, or -1 if there is
            // none. For example, removing rows 3 to 5 moves an ad at 6 to 3.
            adapter.adPosition = -1;
            for (int i = 0; i < items.size(); i++) {
                final ListRow r = (ListRow) items.get(i);
                if (!r.isApp() && !r.isGroup()) {
                    adapter.adPosition = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (row.expanded && !filtering && !group.getApps().isEmpty()) {
            adapter.scrollToGroup(groupIndex, groupIndex, 0, adapter.items, group);
        }
    }

    public void checkAll(boolean check) {
        final GroupDatabase groupDb = adapter.mainActivity.groupDatabase;
        for (AppEntry a : group.getApps()) {
            // checkedCount changes only for apps whose check really flips, so repeated calls do
            // not count twice.
            if (a.checked != check && GroupManager.isSelectable(a, groupDb)) {
                a.checked = check;
                adapter.checkedCount += check ? 1 : -1;
            }
        }
        adapter.updateSelectedCount();
        adapter.notifyDataSetChanged();
    }
}
