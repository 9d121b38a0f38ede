// Stand-in for UMP consent PrivacyForm: ConsentForm (no form is ever loaded or shown).
package unnamed;

import android.app.Activity;

public class PrivacyForm {
    /** Nothing to show: the dismissal is reported at once. */
    public void show(Activity activity, Object dismissListener) {
        new AdRunnable(dismissListener, (byte) 2).run();
    }

    /** No form loads: the failure listener hears so. */
    public void load(SetRef onLoaded, AdUtils onFailure) {
        onFailure.onFormLoadFailure("Consent form is not required.");
    }
}
