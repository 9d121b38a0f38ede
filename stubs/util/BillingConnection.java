// Stand-in for Play Billing BillingClient (also named core.PurchaseRecord by BillingActivity): connects at once and reports nothing bought.
package util;

import java.util.Collections;
import java.util.List;

public class BillingConnection {
    private boolean ready;

    /** startConnection: the stand-in is ready at once, with no purchases to report. */
    public void startConnection() {
        // Ready at once; Play Billing connects asynchronously and reports to a listener.
        ready = true;
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** queryPurchases: nothing is ever bought. */
    public List<Object> queryPurchases() {
        return Collections.emptyList();
    }
}
