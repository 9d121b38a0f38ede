/*
 * Represents one row of the main list. The view type is fixed at construction, while the group,
 * app and expanded flag can change later. getId derives a stable id from the row's content, so
 * app, group and ad rows never share a number. Rows travel between threads in a Bundle as
 * Parcelables, which is why the read and write order must match.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the main list: a group header (viewType 1), an app (viewType 2, with its parent
 * group, if any) or the in-list ad placeholder (viewType 3).
 */
public final class ListRow implements Parcelable {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_AD = 3;
    /** Stable id of the ad row; app ids are non-negative and group ids are below -1. */
    public static final long AD_ROW_ID = Long.MIN_VALUE;

    public final int viewType;
    public AppGroup group;
    public AppEntry app;
    public boolean expanded;

    /** The ad placeholder row. */
    public ListRow() {
        this.viewType = TYPE_AD;
    }

    public ListRow(AppGroup group, boolean expanded) {
        this.viewType = TYPE_GROUP;
        this.group = group;
        this.expanded = expanded;
    }

    public ListRow(AppEntry app, AppGroup group) {
        this.viewType = TYPE_APP;
        this.app = app;
        this.group = group;
        // An app row copies its expanded flag from the app at creation. It does not follow later
        // changes to app.expanded.
        this.expanded = app != null && app.expanded;
    }

    public boolean isGroup() {
        return viewType == TYPE_GROUP;
    }

    public boolean isApp() {
        return viewType == TYPE_APP;
    }

    public long getId() {
        if (isApp() && app != null) {
            // An app with a negative id gets an id built from two parts. The high 32 bits hold the
            // uid and the low 32 bits hold the package name's hash, read as unsigned. The id
            // therefore depends only on uid and package name and stays the same across reloads.
            return app.id >= 0 ? app.id : (((long) app.uid) << 32) ^ (app.packageName == null ? 0 : app.packageName.hashCode() & 0xffffffffL);
        }
        if (isGroup() && group != null) {
            // group ids may be negative (default groups): map them onto distinct values below -1
            return -2L - (group.id >= 0 ? group.id * 2 : (-group.id) * 2 - 1);
        }
        return AD_ROW_ID;
    }

    private ListRow(Parcel in) {
        // The fields are read in exactly the order writeToParcel writes them: viewType, expanded,
        // group, app. A change to either method needs the same change in the other.
        viewType = in.readInt();
        expanded = in.readInt() != 0;
        group = in.readParcelable(AppGroup.class.getClassLoader());
        app = in.readParcelable(AppEntry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(app, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListRow> CREATOR = new Creator<ListRow>() {
        @Override
        public ListRow createFromParcel(Parcel in) {
            return new ListRow(in);
        }

        @Override
        public ListRow[] newArray(int size) {
            return new ListRow[size];
        }
    };
}
