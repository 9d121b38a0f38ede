// Stand-in for UMP consent ConsentInfo: ConsentInformation (consent is not required here).
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public class ConsentInfo {
    /** Privacy-options status as DispatchRunnable reads it: 2 = not required. */
    public static final int NOT_REQUIRED = 2;

    public final Status status = new Status();
    public final Object lock = new Object();
    public boolean retryInProgress;
    public final ConsentComponents components;
    public final RequestOptions requestOptions = new RequestOptions();

    public ConsentInfo(ConsentComponents components) {
        this.components = components;
    }

    public int getConsentStatus() {
        return NOT_REQUIRED;
    }

    public boolean updateWasCalled() {
        return true;
    }

    public static class Status {
        public final AtomicReference formRef = new AtomicReference();
    }
}
