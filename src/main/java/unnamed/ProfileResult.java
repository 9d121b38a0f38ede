/*
 * Carries a picked profile, with its value copied into a separate profile field. The item
 * constructor keeps the item's note and time, while the name-and-value constructor uses no note
 * and the current time.
 */
package unnamed;

import dev.soldavo.android.netblocker.model.ProfileItem;

/**
 * A profile picked on the settings screen to apply (AppEventHandler.onRestoreRequested, then
 * DispatchRunnable kind 12). profile is what ProfileManager.apply writes: the profile's blocked
 * apps value. Being a ProfileSetting, it is also the settings screen's result, which makes the
 * main screen reload its list.
 */
public class ProfileResult extends ProfileSetting {
    public final String profile;

    public ProfileResult(ProfileItem item) {
        super(item.id, item.name, item.value, item.note, item.updatedTime);
        this.profile = item.value;
    }

    public ProfileResult(long id, String name, String value) {
        super(id, name, value, null, System.currentTimeMillis());
        this.profile = value;
    }
}
