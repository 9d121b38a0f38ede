/*
 * Interrupts the billing-wait thread when the progress dialog is cancelled.
 */
package settings;

import android.content.DialogInterface;

/** Cancel kinds of the progress dialog. Kind 1: stops the thread waiting for billing. */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Thread thread;

    public ProgressCancelListener(int kind, Thread thread) {
        this.kind = kind;
        this.thread = thread;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The interrupt makes PurchaseRunnable's sleep throw, and it then exits without launching
        // the purchase.
        if (kind == 1 && thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }
}
