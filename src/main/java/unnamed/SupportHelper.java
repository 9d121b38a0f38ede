/*
 * Holds the main activity and the support dialog currently shown, and starts the overall
 * data-usage screen for a result. showUsage either delegates to a Runnable from the caller or
 * launches OverallDataUsageActivity from the given host activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/**
 * Support screens of the main screen: the overall data-usage screen (menu item, request 107).
 * dialog is the support dialog when one is shown (dismissed in onDestroy).
 */
public final class SupportHelper {
    public final MainActivity activity;
    /**
     * UsageListener sets this back to null when the dialog it references is dismissed.
     */
    public Dialog dialog;

    public SupportHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the overall data-usage screen for a result with the given request code: through the
     * caller's callback when it is a Runnable (UsageCallback), otherwise directly. The dismiss
     * listener belongs to a support dialog; none is shown on this path.
     */
    public void showUsage(int requestCode, Object callback, Activity host, Object dismissListener) {
        // A Runnable callback fully replaces the direct launch, and requestCode and host then play
        // no part.
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
            return;
        }
        // A failed launch, such as no activity matching the intent, is logged rather than thrown
        // to the caller.
        try {
            host.startActivityForResult(new Intent(host, OverallDataUsageActivity.class), requestCode);
        }
        catch (Exception e) {
            AppLog.e("MainActivity: showUsage: " + e);
        }
    }
}
