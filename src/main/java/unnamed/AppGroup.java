/*
 * Holds one app group of the main list together with its apps, and derives group-wide state from
 * those apps. refreshBlockedCount caches how many apps are blocked, and the three isXBlocked
 * checks report whether every app shares one block. Equality and hashing use only id, so two
 * instances loaded separately for the same group match in lists and maps. Parceling carries id,
 * name, defaultId, expanded and blockedCount but not apps or adAttached. A restored group
 * therefore starts with an empty AppGroupList and adAttached false until the list is rebuilt.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app group of the main list (a row of the app_groups table) with the apps currently listed
 * under it. blockedCount is -1 until first computed.
 */
public final class AppGroup implements Parcelable {
    /** [_id] compared with AppEntry.groupId. */
    public long id;
    /** [name] empty for the built-in groups, which GroupManager names. */
    public String name;
    /** [default_id] built-in groups have their own id; user groups are at most -3. */
    public long defaultId;
    public boolean expanded;
    public int blockedCount = -1;
    /** The in-list ad row follows this group's header. */
    public boolean adAttached;
    public AppGroupList apps = new AppGroupList();

    public AppGroup(long id, String name, long defaultId) {
        this.id = id;
        this.name = name;
        this.defaultId = defaultId;
    }

    /**
     * Recreates the list if apps was set to null, so callers can iterate without a null check.
     */
    public AppGroupList getApps() {
        if (apps == null) {
            apps = new AppGroupList();
        }
        return apps;
    }

    /**
     * Counts only the internet flag (blocked); apps blocked just on Wi-Fi or mobile are not
     * counted. Example: apps with blocked true, false, true give 2. An empty group gives 0, which
     * replaces the initial -1.
     */
    public void refreshBlockedCount() {
        int count = 0;
        for (AppEntry a : getApps()) {
            if (a.blocked) {
                count++;
            }
        }
        blockedCount = count;
    }

    /**
     * True when the group has apps and every one of them is blocked on Wi-Fi. The flag is kept
     * for the callers (true while binding, false while detecting a change); both read the apps
     * as they are now.
     */
    public boolean isWifiBlocked(boolean binding) {
        // An empty group reports false, not the vacuous true the loop alone would give; the two
        // checks below follow the same rule.
        if (getApps().isEmpty()) {
            return false;
        }
        for (AppEntry a : getApps()) {
            if (!a.wifiBlocked) {
                return false;
            }
        }
        return true;
    }

    /** True when the group has apps and every one of them is blocked on mobile data. */
    public boolean isMobileBlocked(boolean binding) {
        if (getApps().isEmpty()) {
            return false;
        }
        for (AppEntry a : getApps()) {
            if (!a.mobileBlocked) {
                return false;
            }
        }
        return true;
    }

    /** True when the group has apps and every one of them is blocked from the internet. */
    public boolean isInternetBlocked(boolean binding) {
        if (getApps().isEmpty()) {
            return false;
        }
        for (AppEntry a : getApps()) {
            if (!a.blocked) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so name, defaultId and the apps play no part in equality.
        return (o instanceof AppGroup) && ((AppGroup) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, which keeps hashCode consistent with equals.
        return Long.hashCode(id);
    }

    /**
     * Must read the same fields, in the same order and types, that writeToParcel writes; apps
     * keeps its fresh initializer value here.
     */
    private AppGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        defaultId = in.readLong();
        expanded = in.readInt() != 0;
        blockedCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(defaultId);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeInt(blockedCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppGroup> CREATOR = new Creator<AppGroup>() {
        @Override
        public AppGroup createFromParcel(Parcel in) {
            return new AppGroup(in);
        }

        @Override
        public AppGroup[] newArray(int size) {
            return new AppGroup[size];
        }
    };

    @Override
    public String toString() {
        return "AppGroup{" + id + ", " + name + "}";
    }
}
