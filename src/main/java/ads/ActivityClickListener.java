/*
 * Click listener bound to the overall data-usage screen: kind 2 finishes that activity, and every
 * other kind leaves the click unhandled, so one class serves several buttons by kind.
 */
package ads;

import android.view.View;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/** Click kinds of the overall data-usage screen. Kind 2: the header back button closes it. */
public class ActivityClickListener implements View.OnClickListener {
    public final OverallDataUsageActivity activity;
    public final int kind;

    public ActivityClickListener(OverallDataUsageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            activity.finish();
        }
    }
}
