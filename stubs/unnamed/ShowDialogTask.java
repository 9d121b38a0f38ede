// Stand-in for an unidentified Google SDK ShowDialogTask: shows a dialog about an app on the host activity.
package unnamed;

import android.app.Activity;

import java.util.HashMap;

public class ShowDialogTask implements Runnable {
    public final Activity activity;
    public final String appName;
    public final String appLabel;
    public final HashMap extras;
    public final byte kind;

    public ShowDialogTask(Activity activity, String appName, String appLabel, HashMap extras, byte kind, boolean unused) {
        this.activity = activity;
        this.appName = appName;
        this.appLabel = appLabel;
        this.extras = extras;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
