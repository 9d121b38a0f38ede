/*
 * Plain data holder whose public fields callers set directly. The Parcel constructor and
 * writeToParcel move the same fields in the same order, and CREATOR is what Android uses to
 * rebuild instances. getName, hasDataLimit and isTrackable derive simple answers from the fields.
 * icon is not parcelled, so it is null after a round trip.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app of the main list, with the stored settings of the apps table merged in
 * (columns in brackets). Parcelable, because the loaded list travels through a Bundle.
 * Not model.AppItem: the constructors take other arguments in another order.
 */
public class AppEntry implements Parcelable {
    /** [app_id] uid followed by the package-name hash. */
    public long id;
    /** [uid] */
    public int uid;
    /** [name] the app label. */
    public String name;
    /** [package] */
    public String packageName;
    /** [summary] "UID=n" for shared or system uids. */
    public String summary;
    /** [is_system] */
    public boolean isSystem;
    /** [is_launchable] */
    public boolean isLaunchable;
    /** [app_group_id] */
    public long groupId = -1L;
    /** [use_vpn] blocked on every network (internet). */
    public boolean blocked;
    /** [blocked_wifi] */
    public boolean wifiBlocked;
    /** [blocked_mobile] */
    public boolean mobileBlocked;
    /** [user_id] */
    public int userId;
    /** [is_expanded] the row shows its details. */
    public boolean expanded;
    /** [selected_last_time] when the user last changed the app (recent apps). */
    public long selectedLastTime;
    /** [is_showing_warning] */
    public boolean isShowingWarning;
    /** [data_limit_bytes] 0 = no limit. */
    public long dataLimit;
    /** [data_limit_reached] */
    public boolean limitReached;

    /** Selected in group-selection mode (not stored). */
    public boolean checked;
    /** Which text a search matched: "name", "uid", otherwise the package. */
    public String matchField;
    /** Loaded lazily by the list (not parcelled). */
    public transient Drawable icon;

    /**
     * Sets only the identity fields; the rest keep their defaults, such as groupId -1 and every
     * flag false. The order is uid before id.
     */
    public AppEntry(int uid, long id, String name, String packageName) {
        this.uid = uid;
        this.id = id;
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Takes id before uid, the reverse of the four-argument constructor. It delegates to that
     * constructor, then sets summary and the two flags.
     */
    public AppEntry(long id, int uid, String name, String packageName, String summary,
                    boolean isSystem, boolean isLaunchable) {
        this(uid, id, name, packageName);
        this.summary = summary;
        this.isSystem = isSystem;
        this.isLaunchable = isLaunchable;
    }

    /**
     * Reads must match writeToParcel field for field and type for type; adding or moving a field
     * in only one of them shifts every later value. Booleans come back from ints, where any
     * non-zero value means true.
     */
    protected AppEntry(Parcel in) {
        id = in.readLong();
        uid = in.readInt();
        name = in.readString();
        packageName = in.readString();
        summary = in.readString();
        isSystem = in.readInt() != 0;
        isLaunchable = in.readInt() != 0;
        groupId = in.readLong();
        blocked = in.readInt() != 0;
        wifiBlocked = in.readInt() != 0;
        mobileBlocked = in.readInt() != 0;
        userId = in.readInt();
        expanded = in.readInt() != 0;
        selectedLastTime = in.readLong();
        isShowingWarning = in.readInt() != 0;
        dataLimit = in.readLong();
        limitReached = in.readInt() != 0;
        // checked and matchField travel too, so the selection state and the search match survive
        // the trip.
        checked = in.readInt() != 0;
        matchField = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as the ints 1 or 0; the flags argument is not used.
        dest.writeLong(id);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(summary);
        dest.writeInt(isSystem ? 1 : 0);
        dest.writeInt(isLaunchable ? 1 : 0);
        dest.writeLong(groupId);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeInt(wifiBlocked ? 1 : 0);
        dest.writeInt(mobileBlocked ? 1 : 0);
        dest.writeInt(userId);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeLong(selectedLastTime);
        dest.writeInt(isShowingWarning ? 1 : 0);
        dest.writeLong(dataLimit);
        dest.writeInt(limitReached ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(matchField);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no special flags are returned.
        return 0;
    }

    public static final Creator<AppEntry> CREATOR = new Creator<AppEntry>() {
        @Override
        public AppEntry createFromParcel(Parcel in) {
            return new AppEntry(in);
        }

        @Override
        public AppEntry[] newArray(int size) {
            // Returns an array of nulls, sized for the Parcel framework to fill.
            return new AppEntry[size];
        }
    };

    public String getName() {
        // Falls back to packageName when there is no label, then to "". For example, name null and
        // packageName "a.b" gives "a.b"; both null gives "".
        return name == null ? (packageName == null ? "" : packageName) : name;
    }

    public boolean hasDataLimit() {
        // Only a positive value counts as a limit; 0 and negative values mean none.
        return dataLimit > 0L;
    }

    /** Data usage can be looked up for real app uids only. */
    public boolean isTrackable() {
        // uid 0 counts as trackable; only negative uids are excluded.
        return uid >= 0;
    }

    @Override
    public String toString() {
        // Shows only the uid and the package, for example "AppEntry{10123, a.b}".
        return "AppEntry{" + uid + ", " + packageName + "}";
    }
}
