/*
 * Handles refusal of the overlay permission by dismissing the dialog and switching off both
 * overlay-dependent features, in the UI and in stored preferences.
 */
package settings;

import android.content.DialogInterface;

import dev.soldavo.android.netblocker.setting.SettingsActivity;

/**
 * Negative button of the overlay-permission dialog: without the permission the app monitor and
 * the overlay warning stay off, in the switches and in the preferences.
 */
public class OverlayDeniedListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public OverlayDeniedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (activity.appMonitorSwitch != null) {
            activity.appMonitorSwitch.setChecked(false);
        }
        if (activity.overlayWarningSwitch != null) {
            activity.overlayWarningSwitch.setChecked(false);
        }
        // The VPN is reconnected only when the monitor was actually on, so a refusal while it was
        // already off does nothing more.
        if (activity.prefs.isAppMonitorEnabled()) {
            activity.prefs.setAppMonitorEnabled(false);
            activity.reconnectVpnAfterPurchase();
        }
        if (activity.prefs.isOverlayWarningEnabled()) {
            // This preference is stored as the string "false" under its key, matching how the
            // settings screen writes it.
            activity.prefs.putString("app_limit_warning_enabled", Boolean.toString(false));
        }
    }
}
