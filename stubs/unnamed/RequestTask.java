// Stand-in for UMP consent RequestTask: a consent-info update request (answers at once: not required).
package unnamed;

import android.app.Activity;

public class RequestTask implements Runnable {
    private final InfoSuccessListener onSuccess;

    public RequestTask(ConsentComponents components, Activity activity, RequestOptions options,
                       InfoSuccessListener onSuccess, InfoFailureListener onFailure, byte kind, boolean unused) {
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        // Always succeeds here, whereas UMP first requests the consent status over the network.
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
