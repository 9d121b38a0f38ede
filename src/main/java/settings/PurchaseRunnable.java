/*
 * Launches a purchase in two stages. Kind 1 runs on a worker thread and polls the activity's
 * billingReady flag; kind 0 is then posted to the activity's main handler, where the purchase flow
 * starts. Cancelling the progress dialog interrupts the worker.
 */
package settings;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Purchase launch kinds. Kind 0 (main thread): launches the purchase flow for the product.
 * Kind 1 (its own thread): waits until billing is ready, then posts kind 0 to the main thread;
 * an interrupt (the progress dialog was cancelled) or a 30 s timeout gives up.
 */
public class PurchaseRunnable implements Runnable {
    private static final long WAIT_STEP_MS = 200L;
    private static final long WAIT_MAX_MS = 30000L;

    public final SettingsActivity activity;
    public final String productId;
    public final int kind;

    public PurchaseRunnable(SettingsActivity activity, String productId, int kind) {
        this.activity = activity;
        this.productId = productId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // If the activity is finishing by the time this runs, the launch is skipped.
                if (!activity.isFinishing()) {
                    SettingsActivity.launchPurchase(activity, productId);
                }
                break;
            case 1:
                long waited = 0L;
                try {
                    // Checks every 200 ms, so at most 150 sleeps before the 30 s limit ends the
                    // wait.
                    while (!activity.billingReady && waited < WAIT_MAX_MS) {
                        Thread.sleep(WAIT_STEP_MS);
                        waited += WAIT_STEP_MS;
                    }
                } catch (InterruptedException e) {
                    // An interrupt returns without posting anything, so a cancelled wait never
                    // starts a purchase.
                    return;
                }
                // On timeout billingReady is still false: launchPurchase then finds no list,
                // says so and reconnects billing.
                activity.mainHandler.post(new PurchaseRunnable(activity, productId, 0));
                break;
            default:
                break;
        }
    }
}
