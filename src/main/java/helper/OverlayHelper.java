/*
 * Checks and requests the overlay permission. hasOverlayPermission asks the system directly.
 * showPermissionDialog shows a prompt and leaves the caller's two listeners to act on the user's
 * choice, then styles its buttons through DialogHelper.
 */
package helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

/** The "display over other apps" permission the app monitor and overlay warning need. */
public class OverlayHelper {

    public static boolean hasOverlayPermission(Context context) {
        // Asked fresh on every call, so a grant made on the system page counts as soon as the user
        // returns.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Shows the dialog asking for the permission (request code {@code requestCode} is used by the
     * positive listener when it opens the system page). Returns the dialog shown.
     */
    public static AlertDialog showPermissionDialog(int requestCode, SettingsActivity activity,
                                                   DialogInterface.OnClickListener onAllow,
                                                   DialogInterface.OnClickListener onDeny) {
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // Titled with the app label, which is also formatted into the message; not cancelable, so
        // the user must pick a button and either onAllow or onDeny runs.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(label)
                .setMessage(activity.getString(R.string.overlay_permission_message_ps, label))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onAllow)
                .setNegativeButton(android.R.string.cancel, onDeny)
                .show();
        // Styled after show(), once the dialog's buttons exist.
        DialogHelper.applyDialogStyle(dialog, false);
        return dialog;
    }
}
