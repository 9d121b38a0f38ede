/*
 * Applies a chosen profile for the main screen. It closes the profiles dialog, writes the
 * profile's value through ProfileManager.apply, records the profile and updates the widget on
 * success, then reloads the app list with the profile.
 */
package unnamed;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.model.ProfileItem;

/**
 * Result of the main screen's profiles dialog: a picked profile is written to the apps table, its
 * id stored as profile_id_last_applied, and the app list reloaded with it (MainActivity.updateAppList
 * with the profile to apply, which also reconnects the VPN). firstRun tells that the dialog was opened in first-run mode (no purchase yet).
 */
public final class ProfileCallback {
    public final MainActivity activity;
    public final boolean firstRun;

    public ProfileCallback(MainActivity activity, boolean firstRun) {
        this.activity = activity;
        this.firstRun = firstRun;
    }

    public void onProfileSelected(ProfileItem profile) {
        if (profile == null) {
            return;
        }
        AppLog.d("MainActivity: onProfileSelected: " + profile.id);
        activity.profileManager.release();
        // Only a successful apply records the id and asks the widgets to refresh; the list reload
        // below runs either way.
        if (ProfileManager.apply(profile.value, activity.appDataHelper, activity.statusNotification)) {
            activity.prefs.putString("profile_id_last_applied", Long.toString(profile.id));
            XWidgetProvider.requestUpdate(activity);
        }
        // A plain ProfileItem is copied into a ProfileSetting, the type updateAppList takes; a
        // Profile or ProfileResult is passed as it is.
        ProfileSetting setting = profile instanceof ProfileSetting
                ? (ProfileSetting) profile
                : new ProfileSetting(profile.id, profile.name, profile.value, profile.note, profile.updatedTime);
        activity.updateAppList(false, false, true, setting);
    }
}
