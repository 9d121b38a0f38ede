/*
 * Layout listener on the data-usage chart area. For kind 1 it realigns the tab indicator, without
 * animation, on the currently selected tab.
 */
package base;

import android.view.View;

import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

/** Layout-change kinds. Kind 1: the chart area changed size, so the tab indicator is realigned. */
public class ActivityLayoutListener implements View.OnLayoutChangeListener {
    public final DataUsageActivity activity;
    public final int kind;

    public ActivityLayoutListener(DataUsageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 1) {
            // Only a change in width or height triggers the realignment; a view that merely moves
            // keeps its size, so the indicator is not recomputed.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                activity.moveIndicator(activity.selectedTab, false);
            }
        }
    }
}
