/*
 * Builds and styles the settings screen's dialogs. createNotificationDialog returns an always-on
 * VPN guide that is not yet shown, whose button opens the system VPN page. applyDialogStyle
 * restyles a dialog's existing buttons, so callers use it after the dialog is shown.
 */
package helper;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

/** Dialogs of the settings screen. */
public class DialogHelper {

    /**
     * The always-on VPN guide: how to turn always-on on ({@code disabled} true) or off, with a
     * button that opens the system VPN settings.
     */
    public static AlertDialog createNotificationDialog(SettingsActivity activity, boolean disabled) {
        int message = disabled ? R.string.always_on_vpn_turn_on_guide : R.string.always_on_vpn_turn_off_guide;
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.vpn_settings, (dialog, which) -> {
                    // Not every device has an activity for the VPN settings action; when starting
                    // it throws, the general Settings screen is opened instead, so the button
                    // still leads somewhere.
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
                    } catch (Exception e) {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Styles a shown dialog's buttons: all caps off, and with {@code emphasisePositive} the
     * positive button in bold.
     */
    public static void applyDialogStyle(AlertDialog dialog, boolean emphasisePositive) {
        if (dialog == null) {
            return;
        }
        // All three standard buttons are checked; getButton gives null for a button the dialog
        // does not have, and such ids are skipped.
        int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int id : ids) {
            Button button = dialog.getButton(id);
            if (button != null) {
                button.setAllCaps(false);
                if (emphasisePositive && id == AlertDialog.BUTTON_POSITIVE) {
                    // Passing the button's current typeface keeps its font family and only adds
                    // bold.
                    button.setTypeface(button.getTypeface(), android.graphics.Typeface.BOLD);
                }
            }
        }
    }
}
