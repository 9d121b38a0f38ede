/*
 * On a long press of a group header, makes that group the adapter's selected group and updates the
 * selected count. It returns true, so the press is consumed and no normal click follows.
 */
package unnamed;

import android.view.View;

/**
 * Long-press on a group header: enters selection mode for the group.
 */
public final class GroupLongClickListener implements View.OnLongClickListener {
    public final AppListAdapter adapter;
    public final GroupViewHolder holder;
    public final AppGroup group;

    public GroupLongClickListener(AppListAdapter adapter, GroupViewHolder holder, AppGroup group) {
        this.adapter = adapter;
        this.holder = holder;
        this.group = group;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.setSelectedGroup(group);
        adapter.updateSelectedCount();
        return true;
    }
}
