/*
 * Serves two kinds of caller through two constructors. The activity-only constructor is for screen
 * buttons and leaves adapter, holder and app null. The adapter constructor is for list rows and
 * takes the activity from the adapter. onClick branches on kind and relies on the matching
 * constructor having been used.
 */
package unnamed;

import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Click listener chosen by kind: 0 developer page (dev_info_btn), 1 scroll the list to the top
 * (go_to_top_btn), 2 tap on an app row's icon, which acts like a tap on the row itself.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final byte kind;
    public final MainActivity activity;
    public final AppListAdapter adapter;
    public final AppItemHolder holder;
    public final AppEntry app;

    public ActionClickListener(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.adapter = null;
        this.holder = null;
        this.app = null;
    }

    public ActionClickListener(AppListAdapter adapter, AppItemHolder holder, AppEntry app, byte kind) {
        this.kind = kind;
        this.activity = adapter.mainActivity;
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 only opens the store page through AppUtils.openAppStore.
        switch (kind) {
            case 0:
                AppUtils.openAppStore(activity);
                return;
            case 1:
                // Guards against a list view that is not created yet; the tap is then ignored.
                if (activity.appListView != null) {
                    activity.appListView.scrollToPosition(0);
                }
                return;
            case 2:
                // The icon expands or collapses the row (or checks it in selection mode), the same
                // as a tap on the row.
                if (holder != null && holder.rootView != null) {
                    // performClick runs the row's own click listener, so the icon and the row
                    // behave the same.
                    holder.rootView.performClick();
                }
                return;
            // Any other kind does nothing.
            default:
        }
    }
}
