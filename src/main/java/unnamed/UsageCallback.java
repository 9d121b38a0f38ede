/*
 * Runnable that opens OverallDataUsageActivity for a result with request code 107 on behalf of the
 * main activity.
 */
package unnamed;

import android.content.Intent;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/**
 * Callback of SupportHelper.showUsage, by kind: 4 opens the overall data-usage screen (request
 * 107).
 */
public final class UsageCallback implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public UsageCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind, not only 4, takes the same path.
        switch (kind) {
            case 4:
            default: {
                // The launch is skipped when ContextUtils.isUsable rejects the activity.
                if (!ContextUtils.isUsable(activity)) {
                    return;
                }
                activity.startActivityForResult(new Intent(activity, OverallDataUsageActivity.class), 107);
                return;
            }
        }
    }
}
