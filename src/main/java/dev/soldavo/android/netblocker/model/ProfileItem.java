/*
 * Holds a named string value with an optional note, a numeric id and an update time, and carries
 * it through an Android Parcel in the fixed order id, name, value, note, updatedTime, which the
 * Parcel constructor reads back in the same order.
 */
package dev.soldavo.android.netblocker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileItem implements Parcelable {
    public long id;
    public String name = null;
    public String value;
    public String note = null;
    public long updatedTime;

    public ProfileItem(final Parcel in) {
        id = in.readLong();
        name = in.readString();
        value = in.readString();
        note = in.readString();
        updatedTime = in.readLong();
    }

    /**
     * Leaves id and updatedTime at zero and all three strings null.
     */
    public ProfileItem() {

    }

    /**
     * Leaves id at zero; the five-argument form sets the id as well.
     */
    public ProfileItem(String name, final String value, final String note, long time) {
        this.name = name;
        this.value = value;
        this.note = note;
        updatedTime = time;
    }

    public ProfileItem(long id, String name, final String value, final String note, long time) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.note = note;
        updatedTime = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeString(value);
        out.writeString(note);
        out.writeLong(updatedTime);
    }

    @Override
    public String toString() {
        // For example, name "mode" and value "strict" print as [mode: strict].
        return "[" + name + ": " + value + "]";
    }

    public static final Creator<ProfileItem> CREATOR
            = new Creator() {
        @Override
        public ProfileItem createFromParcel(Parcel in) {
            return new ProfileItem(in);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };
}
