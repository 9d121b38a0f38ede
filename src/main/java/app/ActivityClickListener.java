/*
 * Click listener bound to the purchase screen that acts by kind: kind 1 finishes the activity and
 * any other kind ignores the click, so one class can serve several buttons.
 */
package app;

import android.view.View;

import dev.soldavo.android.netblocker.billing.BillingActivity;

/** Click kinds of the purchase screen. Kind 1: the close button finishes it. */
public class ActivityClickListener implements View.OnClickListener {
    public final BillingActivity activity;
    public final int kind;

    public ActivityClickListener(BillingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.finish();
        }
    }
}
