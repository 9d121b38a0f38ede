/*
 * Dismiss listener that clears SupportHelper.dialog on the main activity.
 */
package unnamed;

import android.content.DialogInterface;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Dismiss listener of the support dialog shown by SupportHelper.showUsage: forgets the dialog.
 */
public final class UsageListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public UsageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The field is cleared only while it still points at the dismissed dialog, so a newer
        // dialog stored there is kept.
        if (activity.supportHelper != null && activity.supportHelper.dialog == dialog) {
            activity.supportHelper.dialog = null;
        }
    }
}
