/*
 * Callback that, when invoked with a Bundle, hands a ShowDialogTask built from the stored
 * activity, app name, label and extras to that activity's UI thread, then passes the Bundle on to
 * the base class.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public final class ActivityUiTask extends ActivityCallbackBase {
    public final Activity hostActivity;
    public final String appName;
    public final String appLabel;
    public final HashMap extras;

    public ActivityUiTask(final AppDataContext ctx, final ActivityBridge bridge,
                   final Activity hostActivity, final String appName,
                   final String appLabel, final HashMap extras) {
        super(bridge);
        this.hostActivity = hostActivity;
        this.appName = appName;
        this.appLabel = appLabel;
        this.extras = extras;
    }

    @Override
    public final void runOnUi(final Bundle data) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it, so the dialog task is started or queued before the base handling sees the bundle.
        hostActivity.runOnUiThread(new ShowDialogTask(hostActivity, appName, appLabel, extras, (byte) 4, false));
        super.runOnUi(data);
    }
}
