/*
 * Answers the main screen's dialogs by kind. onClick turns the clicked button into a yes flag and
 * hands it to onResult, except for kind 2, which resets the VPN state at once. For kinds 0 and 1
 * the stored string flag is written as false on either answer, and a yes then opens the
 * app-monitor settings or the store page.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Result of a main-screen dialog, by kind. 0: app-monitor settings guide (yes stores the flag
 * false and opens the app-monitor settings, no stores the flag false). 1: app-locker promotion
 * (yes stores the flag false and opens the store page, no stores the flag false). 2: the Cancel
 * button of the VPN permission dialog, which resets the VPN state.
 * The yes/no answer arrives through onResult, or through onClick as a dialog button (positive =
 * yes) or as the forwarder's kind (1 = yes, 0 = no).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final String APP_LOCKER_PACKAGE = "dev.sampledev.android.applocker";

    public final MainActivity activity;
    public final byte kind;

    public DialogClickListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) {
            activity.resetVpnState();
            return;
        }
        // BUTTON_POSITIVE is -1 and counts as yes, as does 1 from the forwarder; any other value,
        // such as BUTTON_NEGATIVE (-2) or 0, counts as no.
        onResult(which == DialogInterface.BUTTON_POSITIVE || which == 1);
    }

    public void onResult(boolean yes) {
        switch (kind) {
            case 0:
                // Written before the yes branch, so answering no records it as well.
                activity.prefs.putString("app_monitor_show_settings_guide_dialog", "false");
                if (yes) {
                    // caller id 2 scrolls the settings screen to the app-monitor row
                    activity.openSettings(2, null, null);
                }
                return;
            case 1:
                activity.prefs.putString("show_ads_app_locker_dialog", "false");
                if (yes) {
                    openStorePage(APP_LOCKER_PACKAGE);
                }
                return;
            case 2:
                activity.resetVpnState();
                return;
            default:
        }
    }

    /**
     * Tries the market-scheme link for the store app first. Only when no activity handles it does
     * it fall back to the web page, and a failure there is logged, not thrown.
     */
    public void openStorePage(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            catch (Exception e2) {
                AppLog.e("MainActivity: openStorePage: " + e2);
            }
        }
    }
}
