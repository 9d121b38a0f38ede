/*
 * Click listener for the data-usage screen whose action is fixed by kind at construction:
 * finishing the activity, or switching it to tab 1 or tab 2.
 */
package usage;

import android.view.View;

import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

/** Click kinds of the data-usage screen: 0 back, 1 mobile tab, 2 Wi-Fi tab. */
public class DataUsageClickListener implements View.OnClickListener {
    public final DataUsageActivity activity;
    public final int kind;

    public DataUsageClickListener(DataUsageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                // selectTab is called only when the tab actually changes, so tapping the current
                // tab does nothing.
                if (activity.selectedTab != 1) {
                    activity.selectTab(1);
                }
                break;
            case 2:
                if (activity.selectedTab != 2) {
                    activity.selectTab(2);
                }
                break;
            // Unknown kinds are ignored.
            default:
                break;
        }
    }
}
