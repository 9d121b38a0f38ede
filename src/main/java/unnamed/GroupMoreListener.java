/*
 * Builds the more popup for the adapter's selected group and routes its three items. Block and
 * unblock collect the checked apps whose state differs and flip each one with toggleAll on a
 * worker thread. Back on the UI thread, it then refreshes the group's blocked count, redraws and
 * hides the progress. Move lists every other group by name, moves the checked uids with
 * GroupManager.moveApps, clears the selection and reloads the list.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * "More" button of the group-selection bar (kind 1): a popup to block or unblock the apps
 * checked in the selected group, or to move them into another group. Blocking runs off the main
 * thread with the progress bar shown in place of the icon; the list is redrawn afterwards.
 */
public final class GroupMoreListener implements View.OnClickListener {
    public static final int ITEM_BLOCK = 1;
    public static final int ITEM_UNBLOCK = 2;
    public static final int ITEM_MOVE = 3;

    public final MainActivity activity;
    public final View icon;
    public final View progressBar;
    public final byte kind;

    public GroupMoreListener(MainActivity activity, View icon, View progressBar, byte kind) {
        this.activity = activity;
        this.icon = icon;
        this.progressBar = progressBar;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final AppListAdapter adapter = activity.appListAdapter;
        // The selection may have been cleared since the bar was shown; without it the popup would
        // have nothing to act on.
        if (adapter == null || adapter.selectedGroup == null) {
            return;
        }
        final PopupMenu popup = new PopupMenu(activity, v);
        final Menu menu = popup.getMenu();
        menu.add(Menu.NONE, ITEM_BLOCK, 0, R.string.block_selected_apps);
        menu.add(Menu.NONE, ITEM_UNBLOCK, 1, R.string.unblock_selected_apps);
        menu.add(Menu.NONE, ITEM_MOVE, 2, R.string.move_to_group);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == ITEM_MOVE) {
                chooseGroup();
            } else {
                // Every item other than move is block or unblock, and the item id decides which.
                setBlocked(item.getItemId() == ITEM_BLOCK);
            }
            return true;
        });
        popup.show();
    }

    /** Blocks or unblocks (on every network) each checked app of the selected group. */
    public void setBlocked(final boolean block) {
        final AppListAdapter adapter = activity.appListAdapter;
        if (adapter == null || adapter.selectedGroup == null) {
            return;
        }
        final AppGroup group = adapter.selectedGroup;
        final ArrayList<AppEntry> targets = new ArrayList<>();
        final ArrayList<Integer> uids = new ArrayList<>();
        for (AppEntry a : group.getApps()) {
            // Apps already in the wanted state are skipped, and a uid is taken once even when
            // several entries share it, so each uid is toggled once.
            if (a.checked && a.blocked != block && !uids.contains(a.uid)) {
                uids.add(a.uid);
                targets.add(a);
            }
        }
        // With nothing to change, no thread starts and no progress is shown.
        if (targets.isEmpty()) {
            return;
        }
        showProgress(true);
        // toggleAll runs off the main thread; all view work is posted back with runOnUiThread.
        new Thread(() -> {
            for (AppEntry a : targets) {
                // toggleAll flips blocked, stores it and tells the VPN about the uid
                adapter.toggleAll(a, true, -1);
            }
            activity.runOnUiThread(() -> {
                group.refreshBlockedCount();
                adapter.notifyDataSetChanged();
                showProgress(false);
            });
        }, "GroupMoreListener").start();
    }

    /** Offers the other groups; the checked apps move into the one picked, and the list reloads. */
    public void chooseGroup() {
        final AppListAdapter adapter = activity.appListAdapter;
        if (adapter == null || adapter.selectedGroup == null) {
            return;
        }
        final ArrayList<Integer> uids = new ArrayList<>();
        for (AppEntry a : adapter.selectedGroup.getApps()) {
            // Every checked app moves, whatever its blocked state; duplicate uids are dropped.
            if (a.checked && !uids.contains(a.uid)) {
                uids.add(a.uid);
            }
        }
        final ArrayList<AppGroup> groups = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        for (AppGroup g : activity.groupDatabase.getGroups()) {
            // The group the apps are already in is left out of the choices.
            if (g.id != adapter.selectedGroup.id) {
                groups.add(g);
                names.add(activity.groupManager.getGroupName(g));
            }
        }
        // With no checked app or no other group, no dialog opens.
        if (uids.isEmpty() || groups.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.move_to_group)
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    // which indexes names and groups alike, because both were filled in the same
                    // loop.
                    activity.groupManager.moveApps(uids, groups.get(which).id);
                    // The selection is cleared before the list reloads.
                    adapter.setSelectedGroup(null);
                    activity.refreshAppList(false, false);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Swaps the icon and the progress bar so that one shows while the other is gone; either view
     * may be null.
     */
    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (icon != null) {
            icon.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
