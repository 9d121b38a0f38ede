/*
 * Splits the chart load across two threads. run() reads usage on the calling worker thread and
 * builds the entries and the total. It then hands them to a UI-thread lambda that writes the
 * activity's chart, header and timestamp. The activity's entries, barChart and headerText are
 * changed only inside that lambda.
 */
package tasks;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

import java.util.ArrayList;

import unnamed.AppUtils;

/**
 * Worker kinds of the data-usage screen. Kind 17: reads the app's daily usage for the tab's
 * network type (1 mobile, else Wi-Fi), then on the UI thread puts one bar per day into the chart,
 * the period total into the header and hides the loading view. A result for a tab that is no
 * longer selected is dropped.
 */
public class BackgroundTask implements Runnable {
    public final int type;
    public final int kind;
    public final DataUsageActivity activity;

    public BackgroundTask(int type, int kind, DataUsageActivity activity) {
        this.type = type;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind != 17) {
            return;
        }
        // Holds one element per day; the array length is also the day count shown in the header.
        long[] days = activity.dataHelper.getDailyUsage(activity.uid, type);
        final ArrayList<BarEntry> entries = new ArrayList<>();
        long total = 0L;
        for (int i = 0; i < days.length; i++) {
            entries.add(new BarEntry(i, days[i]));
            // Adds raw byte counts into a long. For example, days {100, 250, 0} gives bars at x 0,
            // 1 and 2 and a total of 350.
            total += days[i];
        }
        // Copied to a final local because the lambda can only capture effectively final values.
        final long sum = total;
        activity.runOnUiThread(() -> {
            // Checked on the UI thread at delivery time, since the user may have switched tabs
            // while the worker was reading.
            if (activity.isFinishing() || activity.selectedTab != type) {
                return;
            }
            activity.entries = entries;
            activity.lastUpdateTime = System.currentTimeMillis();
            // Label and colour follow the same rule as the read: type 1 is mobile, any other value
            // is Wi-Fi.
            BarDataSet set = new BarDataSet(entries, type == 1 ? "Mobile" : "Wi-Fi");
            set.setColor(type == 1 ? 0xFFFF8A65 : 0xFF4A90E2);
            BarData data = new BarData(set);
            activity.barChart.setData(data);
            // Makes the chart redraw with the new data set.
            activity.barChart.invalidate();
            activity.headerText.setText(AppUtils.formatBytes(activity, sum) + " in the last " + days.length + " days");
            activity.showLoading(false);
        });
    }
}
