/*
 * Looks up every view of an app row once, when the holder is created, so binding code reads fields
 * instead of calling findViewById. Each field holds whatever view the inflated layout has for its
 * id. findViewById returns null for an id the layout lacks, so code using such a view must check
 * for null. Subclasses supply bindCommonItem, which draws the expanded row from an AppEntry.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.netblocker.R;

/**
 * Views of an app row (app_list_item) that the list binds. The three text lines have two names:
 * name / subtitle / info for the list, primary / secondary / tertiary for the row details.
 */
public abstract class BaseItemHolder extends RecyclerView.ViewHolder {
    /**
     * Found by id inside the inflated row, so it can be a child of itemView rather than itemView
     * itself.
     */
    public final View rootView;
    public final View selectArea;
    public final View checkLayout;
    public final CheckBox checkBox;
    public final View iconFrame;
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView subtitleText;
    public final TextView infoText;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final View internetButton;
    public final View wifiButton;
    public final View mobileButton;
    public final ImageView internetIcon;
    public final ImageView wifiIcon;
    public final ImageView mobileIcon;
    public final View moreButton;
    /** "App info" button of the details. */
    public final View openButton;
    /** "App limit" (data limit) button of the details. */
    public final View optionButton;
    /** "Data usage" button of the details. */
    public final View detailButton;
    public final View bottomSpace;
    /** Host of the shared in-row banner. */
    public final FrameLayout adContainer;

    /**
     * view is the inflated row; super stores it as itemView for RecyclerView.
     */
    public BaseItemHolder(AppListAdapter adapter, View view) {
        super(view);
        rootView = view.findViewById(R.id.item_main_layout);
        selectArea = view.findViewById(R.id.item_select_area);
        checkLayout = view.findViewById(R.id.item_check_layout);
        checkBox = view.findViewById(R.id.item_check_box);
        iconFrame = view.findViewById(R.id.item_icon_frame);
        iconView = view.findViewById(R.id.item_icon_iv);
        nameText = view.findViewById(R.id.item_name_tv);
        subtitleText = view.findViewById(R.id.item_subtitle_tv);
        infoText = view.findViewById(R.id.item_info_tv);
        // The aliases refer to the same TextView objects, so text set through either name changes
        // the same view.
        primaryText = nameText;
        secondaryText = subtitleText;
        tertiaryText = infoText;
        // The button and icon fields are separate lookups, so the clickable area and the image
        // that shows its state can be different views.
        internetButton = view.findViewById(R.id.item_internet_btn);
        wifiButton = view.findViewById(R.id.item_wifi_btn);
        mobileButton = view.findViewById(R.id.item_mobile_btn);
        internetIcon = view.findViewById(R.id.item_internet_iv);
        wifiIcon = view.findViewById(R.id.item_wifi_iv);
        mobileIcon = view.findViewById(R.id.item_mobile_iv);
        moreButton = view.findViewById(R.id.item_more_btn);
        openButton = view.findViewById(R.id.item_app_info_btn_tv);
        optionButton = view.findViewById(R.id.item_app_limit_btn_tv);
        detailButton = view.findViewById(R.id.item_data_usage_btn_tv);
        bottomSpace = view.findViewById(R.id.item_bottom_space);
        adContainer = view.findViewById(R.id.ad_view_layout_item);
    }

    /** Shows the row expanded with its details. */
    public abstract void bindCommonItem(AppEntry appEntry);
}
