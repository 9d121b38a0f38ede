// Stand-in for UMP consent InfoFailureListener: OnConsentInfoUpdateFailureListener of a retried request.
package unnamed;

public class InfoFailureListener {
    private final ConsentInfo info;

    public InfoFailureListener(ConsentInfo info) {
        this.info = info;
    }

    public void onConsentInfoUpdateFailure(String message) {
        synchronized (info.lock) {
            info.retryInProgress = false;
        }
    }
}
