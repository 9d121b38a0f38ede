// Stand-in for Play Billing Session: BillingClientImpl (logs a failed call).
package unnamed;

import android.util.Log;

public class Session {
    public void fail(int reason, int operation, ResultCode result) {
        Log.w("BillingClient", "call failed: reason=" + reason + ", operation=" + operation);
    }
}
