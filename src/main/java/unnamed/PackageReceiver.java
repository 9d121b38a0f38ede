/*
 * Receives package broadcasts for the main screen. On releases before API 28 it passes each
 * intent, with the activity's data helper, preferences and status notification, to
 * AppUtils.handlePackageIntent; from API 28 on it only logs the intent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Package added / removed / changed while the main screen lives (kind 2). From API 28 the
 * application's XReceiver already stores the change, so only older releases store it here. The
 * stored change notifies the apps table, and DataObserver kind 0 reloads the list.
 */
public final class PackageReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    /**
     * kind is stored but is not read here.
     */
    public final byte kind;

    public PackageReceiver(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped before anything is logged.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        AppLog.d("MainActivity: PackageReceiver: " + intent.getAction() + " " + intent.getData());
        if (Build.VERSION.SDK_INT < 28) {
            AppUtils.handlePackageIntent(context, intent, activity.appDataHelper, activity.prefs, activity.statusNotification);
        }
    }
}
