/*
 * Routes a detail button click either to the system app details page or to the data-usage screen
 * for the app.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

/**
 * Detail buttons of an expanded app row, by kind: 0 "App info" (system app details), 1 "Data
 * usage" (the app's data-usage screen).
 */
public final class AppOpenListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final AppEntry app;
    public final byte kind;

    public AppOpenListener(AppListAdapter adapter, AppEntry app, byte kind) {
        this.adapter = adapter;
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = adapter.mainActivity;
        // Every kind other than 0 opens data usage.
        if (kind == 0) {
            AppUtils.openAppSettings(activity, app.packageName);
            return;
        }
        try {
            final Intent intent = new Intent(activity, DataUsageActivity.class);
            // The screen receives the app's uid and its display name (from getName) as extras
            // keyed uid and name.
            intent.putExtra("uid", app.uid);
            intent.putExtra("name", app.getName());
            activity.startActivity(intent);
        }
        catch (Exception e) {
            AppLog.e("MainActivity: open data usage: " + e);
        }
    }
}
