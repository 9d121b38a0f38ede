/*
 * Handles a tap on one of a group header's three block buttons. It decides one target state for
 * the whole group from the group's current state. It then sends each app that differs from that
 * state through the adapter's toggle methods, at most once per uid. Finally it recounts the
 * group's blocked apps and redraws the list once.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Block buttons of a group header, by kind: 0 internet, 1 Wi-Fi, 2 mobile data. When every app
 * of the group is blocked on that network the tap unblocks them all, otherwise it blocks the
 * ones not yet blocked. Each change is stored and passed to the VPN by the adapter's toggles.
 */
public final class GroupToggleListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final AppGroup group;
    public final GroupViewHolder holder;
    public final byte kind;

    public GroupToggleListener(AppListAdapter adapter, AppGroup group, GroupViewHolder holder, byte kind) {
        this.adapter = adapter;
        this.group = group;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final boolean block;
        switch (kind) {
            case 1:
                // The group state is read once, before any app changes. For example, if
                // isWifiBlocked(true) returns true, block is false and only the apps now blocked
                // on Wi-Fi get toggled.
                block = !group.isWifiBlocked(true);
                break;
            case 2:
                block = !group.isMobileBlocked(true);
                break;
            default:
                block = !group.isInternetBlocked(true);
        }
        // Apps sharing a uid are changed once: the adapter copies the change to the others.
        final HashSet<Integer> uids = new HashSet<>();
        // The loop runs over a copy of the group's app list, so any change the toggles make to
        // that list can't disturb the iteration.
        final ArrayList<AppEntry> apps = new ArrayList<>(group.getApps());
        for (AppEntry a : apps) {
            final boolean current = (kind == 1) ? a.wifiBlocked : (kind == 2) ? a.mobileBlocked : a.blocked;
            // An app already in the target state is skipped without adding its uid. A later app
            // with the same uid that does differ can therefore still be toggled once.
            if (current == block || !uids.add(a.uid)) {
                continue;
            }
            switch (kind) {
                case 1:
                    adapter.toggleMobile(a, true, -1); // flips Wi-Fi
                    break;
                case 2:
                    adapter.toggleInternet(a, true, -1); // flips mobile data
                    break;
                default:
                    adapter.toggleAll(a, true, -1);
            }
        }
        // The recount runs after the whole loop, so the header reflects every change. A single
        // notifyDataSetChanged redraws the list once, instead of once per app.
        group.refreshBlockedCount();
        adapter.notifyDataSetChanged();
    }
}
