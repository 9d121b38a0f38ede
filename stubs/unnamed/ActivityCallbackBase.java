// Stand-in for an unidentified Google SDK ActivityCallbackBase: a remote callback that runs on the UI thread.
package unnamed;

import android.os.Bundle;

public class ActivityCallbackBase {
    public final ActivityBridge bridge;

    public ActivityCallbackBase(ActivityBridge bridge) {
        this.bridge = bridge;
    }

    public void runOnUi(Bundle data) {
    }
}
