/*
 * Holds the views of one group header row. Each view is looked up a single time when the holder is
 * created. Binding code and the click listeners built for the row then reuse these references
 * instead of searching the view tree on every bind.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.netblocker.R;

/**
 * Views of a group header row (group_list_item).
 */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final AppListAdapter adapter;
    public final View rootView;
    public final TextView titleText;
    public final ImageView expandIcon;
    public final CheckBox checkBox;
    /**
     * The three buttons are plain View fields used as tap targets. The images inside them are the
     * separate ImageView fields below, so a button and its icon are two different views.
     */
    public final View internetButton;
    public final View wifiButton;
    public final View mobileButton;
    public final ImageView internetIcon;
    public final ImageView wifiIcon;
    public final ImageView mobileIcon;
    public final View bottomSpace;

    public GroupViewHolder(AppListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // Every lookup is tied to an id in the row layout. A missing id leaves its field null, and
        // nothing here checks for that.
        rootView = view.findViewById(R.id.group_main_layout);
        titleText = view.findViewById(R.id.group_title_tv);
        expandIcon = view.findViewById(R.id.group_expand_iv);
        checkBox = view.findViewById(R.id.group_check_box);
        internetButton = view.findViewById(R.id.group_internet_btn);
        wifiButton = view.findViewById(R.id.group_wifi_btn);
        mobileButton = view.findViewById(R.id.group_mobile_btn);
        internetIcon = view.findViewById(R.id.group_internet_iv);
        wifiIcon = view.findViewById(R.id.group_wifi_iv);
        mobileIcon = view.findViewById(R.id.group_mobile_iv);
        bottomSpace = view.findViewById(R.id.group_bottom_space);
    }
}
