// Stand-in for UMP consent SetRef: OnConsentFormLoadSuccessListener that stores the form.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public class SetRef {
    private final AtomicReference ref;

    public SetRef(AtomicReference ref, byte kind) {
        this.ref = ref;
    }

    public void onLoaded(Object form) {
        ref.set(form);
    }
}
