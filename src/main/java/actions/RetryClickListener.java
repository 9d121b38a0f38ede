/*
 * Click listener that acts only for kind 7, asking the overall data-usage screen to refresh its
 * data; any other kind ignores the click, so one class serves several buttons.
 */
package actions;

import android.view.View;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/** Click kinds. Kind 7: the empty view's retry button reloads the overall usage list. */
public class RetryClickListener implements View.OnClickListener {
    public final int kind;
    public final OverallDataUsageActivity activity;

    public RetryClickListener(int kind, OverallDataUsageActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 7) {
            activity.refreshData();
        }
    }
}
