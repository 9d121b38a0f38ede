package unnamed;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * "More" button of the group-selection bar (kind 1): a popup to block or unblock the apps
 * checked in the selected group. The work runs off the main thread with the progress bar shown
 * in place of the icon; the list is redrawn afterwards.
 */
public final class GroupMoreListener implements View.OnClickListener {
    public static final int ITEM_BLOCK = 1;
    public static final int ITEM_UNBLOCK = 2;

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
        if (adapter == null || adapter.selectedGroup == null) {
            return;
        }
        final PopupMenu popup = new PopupMenu(activity, v);
        final Menu menu = popup.getMenu();
        menu.add(Menu.NONE, ITEM_BLOCK, 0, R.string.block_selected_apps);
        menu.add(Menu.NONE, ITEM_UNBLOCK, 1, R.string.unblock_selected_apps);
        popup.setOnMenuItemClickListener(item -> {
            setBlocked(item.getItemId() == ITEM_BLOCK);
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
            if (a.checked && a.blocked != block && !uids.contains(a.uid)) {
                uids.add(a.uid);
                targets.add(a);
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        showProgress(true);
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

    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (icon != null) {
            icon.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
