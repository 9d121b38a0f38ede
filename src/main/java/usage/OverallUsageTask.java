/*
 * Two-phase loader for the overall data-usage screen, chosen by kind. Kind 0 touches views and
 * turns the refresh spinner on. Kind 1 fetches every app's usage on the calling thread, totals
 * mobile and Wi-Fi bytes into a summary string and posts the results to the main thread. The
 * posted block replaces entries with the fetched rows, puts the summary in items only when there
 * are rows, notifies the adapter, stops the spinner and toggles the empty view.
 */
package usage;

import android.view.View;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

import helpers.DataUsageHelper;

import java.util.ArrayList;

/**
 * Load kinds of the overall data-usage screen. Kind 0 (UI thread): shows the refresh spinner.
 * Kind 1 (worker): reads every app's usage, then on the main thread fills the activity's lists
 * (items: the summary line, entries: one row per app), updates the list, stops the spinner and
 * shows the empty view when there is nothing to list.
 */
public class OverallUsageTask implements Runnable {
    public final OverallDataUsageActivity activity;
    public final int kind;

    public OverallUsageTask(OverallDataUsageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // swipeRefresh may be null, so both spinner calls check it.
                if (activity.swipeRefresh != null) {
                    activity.swipeRefresh.setRefreshing(true);
                }
                break;
            case 1: {
                ArrayList<DataUsageHelper.UsageEntry> rows = activity.dataHelper.getAllUsage();
                // An interrupted load drops its result without touching the activity.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                long mobile = 0L;
                long wifi = 0L;
                // Totals are built before posting; for example, rows with 2,000,000 and 3,000,000
                // mobile bytes give 5,000,000 mobile bytes for the summary.
                for (DataUsageHelper.UsageEntry row : rows) {
                    mobile += row.mobileBytes;
                    wifi += row.wifiBytes;
                }
                // The summary is formatted here so that the main thread only has to swap lists.
                final String summary = UsageListAdapter.formatSummary(activity, mobile, wifi);
                activity.mainHandler.post(() -> {
                    // A finishing activity is left alone.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.entries.clear();
                    activity.entries.addAll(rows);
                    activity.items.clear();
                    if (!rows.isEmpty()) {
                        activity.items.add(summary);
                    }
                    activity.adapter.notifyDataSetChanged();
                    if (activity.swipeRefresh != null) {
                        activity.swipeRefresh.setRefreshing(false);
                    }
                    View emptyView = activity.findViewById(dev.soldavo.android.netblocker.R.id.empty_view);
                    if (emptyView != null) {
                        // Any running animation on the empty view is stopped before its visibility
                        // is set.
                        emptyView.clearAnimation();
                        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
