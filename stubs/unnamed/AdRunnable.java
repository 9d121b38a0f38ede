// Stand-in for UMP consent AdRunnable: posts the end of a privacy-options request to its dismiss listener.
package unnamed;

public class AdRunnable implements Runnable {
    public final Object listener;
    /** 0 = no consent info, 1 = no valid response yet, 2 = privacy options not required, 3 = form not loaded. */
    public final byte kind;

    public AdRunnable(Object listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The listener hears that no form was shown, with the reason as the form error.
        if (listener instanceof ConsentCallback) {
            ((ConsentCallback) listener).onConsentFormDismissed(reason());
        }
    }

    private String reason() {
        switch (kind) {
            case 0:
                return "No consentInformation.";
            case 1:
                return "No valid response received yet.";
            case 2:
                return "Privacy options form is not required.";
            default:
                return "Privacy options form is being loading. Please try again later.";
        }
    }
}
