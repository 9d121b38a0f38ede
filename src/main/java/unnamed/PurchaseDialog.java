/*
 * Shows at most one donate dialog at a time and, on OK, starts BillingActivity. dialog holds the
 * last shown instance as an Object, so show checks its type and whether it is still showing before
 * it builds another.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.billing.BillingActivity;

/**
 * Donate / purchase dialog of the main screen. Its OK button opens the purchase screen
 * (BillingActivity), where the purchase itself happens; nothing is unlocked here.
 */
public final class PurchaseDialog {
    public final MainActivity activity;
    public final SupportHelper supportHelper;
    public Object dialog;

    public PurchaseDialog(MainActivity activity, SupportHelper supportHelper) {
        this.activity = activity;
        this.supportHelper = supportHelper;
    }

    public void show() {
        // A dismissed earlier dialog does not block a new one; only one still on screen does.
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).isShowing()) {
            return;
        }
        try {
            final AlertDialog d = new AlertDialog.Builder(activity)
                    .setTitle(R.string.donate)
                    .setMessage(R.string.donate_dialog_message)
                    .setPositiveButton(R.string.ok, (di, which) -> openPurchaseScreen())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            Notifications.setupDialog(d, true);
            dialog = d;
        }
        catch (RuntimeException e) {
            // A failure to build or show the dialog is logged and clears dialog, so the next show
            // tries again.
            AppLog.e("MainActivity: PurchaseDialog: " + e);
            dialog = null;
        }
    }

    public void openPurchaseScreen() {
        try {
            activity.startActivity(new Intent(activity, BillingActivity.class));
        }
        catch (Exception e) {
            // A failure to start the screen, for example when no matching activity is found, is
            // only logged.
            AppLog.e("MainActivity: openPurchaseScreen: " + e);
        }
    }
}
