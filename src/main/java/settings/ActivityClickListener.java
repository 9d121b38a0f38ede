/*
 * Handles a settings dialog button by kind. Only kind 3 acts: it opens the overlay permission page
 * for this app and waits for result 108. If that page cannot be opened, it falls back to the
 * general overlay settings page. Other kinds do nothing.
 */
package settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Dialog button kinds of the settings screen. Kind 3: the overlay-permission dialog's positive
 * button opens the system "display over other apps" page for this app (request 108).
 */
public class ActivityClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public ActivityClickListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 3) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                // The package URI points the settings page at this app. The outcome comes back to
                // the activity under request code 108.
                activity.startActivityForResult(intent, 108);
            } catch (Exception e) {
                try {
                    // The fallback uses no package URI and no result request, so it opens the
                    // system-wide overlay list.
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                } catch (Exception ignored) {
                    // No settings screen to open on this device.
                }
            }
        }
    }
}
