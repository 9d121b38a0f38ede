// Stand-in for UMP consent InfoSuccessListener: OnConsentInfoUpdateSuccessListener of a retried request.
package unnamed;

public class InfoSuccessListener {
    private final ConsentInfo info;

    public InfoSuccessListener(ConsentInfo info, byte kind) {
        this.info = info;
    }

    public void onConsentInfoUpdateSuccess() {
        synchronized (info.lock) {
            info.retryInProgress = false;
        }
    }
}
