/*
 * A subclass of ProfileItem that adds only its own constructors and Parcelable creator, so a
 * ProfileSetting can travel in a Bundle or Intent.
 */
package unnamed;

import android.os.Parcel;

import dev.soldavo.android.netblocker.model.ProfileItem;

/**
 * A profile to apply once the app list is reloaded (loader argument profile_need_apply, and the
 * settings screen's result). The same data as model.ProfileItem.
 */
public class ProfileSetting extends ProfileItem {
    public ProfileSetting() {
        super();
    }

    public ProfileSetting(long id, String name, String value, String note, long time) {
        super(id, name, value, note, time);
    }

    public ProfileSetting(Parcel in) {
        super(in);
    }

    /**
     * CREATOR reads the data back through ProfileItem's Parcel constructor and returns this type
     * rather than a plain ProfileItem.
     */
    public static final Creator<ProfileSetting> CREATOR = new Creator<ProfileSetting>() {
        @Override
        public ProfileSetting createFromParcel(Parcel in) {
            return new ProfileSetting(in);
        }

        @Override
        public ProfileSetting[] newArray(int size) {
            return new ProfileSetting[size];
        }
    };
}
