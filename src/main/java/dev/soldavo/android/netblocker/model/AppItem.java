/*
 * Holds an app's identifiers (row id, uid, package name, label, version) with its enabled state,
 * flags and block switches for wifi, mobile, roaming, background and system, and moves them
 * through an Android Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel carries no field names. The icon drawable is not written to the Parcel.
 */
package dev.soldavo.android.netblocker.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem implements Parcelable {
    public long id;
    public int uid;
    public String packageName;
    public String name;
    public String version;
    public boolean enabled;
    public int flags;
    public Drawable icon;

    public boolean blockWifi = false;
    public boolean blockMobile = false;

    public boolean blockRoaming = false;
    public boolean blockBackground = false;
    public boolean blockSystem = false;

    public long lastUpdated = 0L;

    /**
     * Reads fields in the order writeToParcel writes them; each block switch and enabled arrive as
     * an int, and only 1 reads as true.
     */
    public AppItem(final Parcel in) {
        id = in.readLong();
        uid = in.readInt();
        packageName = in.readString();
        name = in.readString();
        version = in.readString();
        blockWifi = in.readInt() == 1;
        blockMobile = in.readInt() == 1;
        blockRoaming = in.readInt() == 1;
        blockBackground = in.readInt() == 1;
        blockSystem = in.readInt() == 1;
        enabled = in.readInt() == 1;
        flags = in.readInt();
        lastUpdated = in.readLong();
    }

    /**
     * Sets only the identity fields; version and icon stay null, flags stays zero and every block
     * switch starts false.
     */
    public AppItem(final long i,
                   final int u,
                   final String p,
                   final String n) {
        id = i;
        uid = u;
        packageName = p;
        name = n;
    }

    /**
     * Here b becomes blockWifi and d becomes blockMobile; roaming, background and system blocking
     * stay false.
     */
    public AppItem(final long i,
                   final int u,
                   final String p,
                   final String n,
                   final String ver,
                   final boolean b,
                   final boolean d) {
        id = i;
        uid = u;
        packageName = p;
        name = n;
        version = ver;
        blockWifi = b;
        blockMobile = d;
    }

    /**
     * Returns an empty string instead of null so callers can compare or concatenate without a null
     * check.
     */
    public String getPackageName() {
        return (packageName != null) ? packageName : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(uid);
        out.writeString(packageName);
        out.writeString(name);
        out.writeString(version);
        out.writeInt(blockWifi ? 1 : 0);
        out.writeInt(blockMobile ? 1 : 0);
        out.writeInt(blockRoaming ? 1 : 0);
        out.writeInt(blockBackground ? 1 : 0);
        out.writeInt(blockSystem ? 1 : 0);
        out.writeInt(enabled ? 1 : 0);
        // The parameter named flags shadows the field, so this.flags is needed to write the app's
        // flags rather than the Parcel write flags.
        out.writeInt(this.flags);
        out.writeLong(lastUpdated);
    }

    @Override
    public String toString() {
        return "[" + packageName + "," + uid + "," + name + "," + id + "," + name.hashCode() + "]";
    }

    public static final Parcelable.Creator<AppItem> CREATOR
            = new Parcelable.Creator() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
