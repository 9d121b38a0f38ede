/*
 * Wraps the views of one ad row for RecyclerView. The constructor looks up the layout, title and
 * bottom space once. setAdVisible then toggles the ad part between VISIBLE and GONE. The context
 * and inflater are stored alongside the views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.netblocker.R;

/**
 * Views of the native-ad row (ad_list_item). The ad part stays collapsed until an ad is loaded.
 */
public final class AdViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final LayoutInflater inflater;
    public final View adLayout;
    public final TextView titleText;
    public final View bottomSpace;

    public AdViewHolder(Context context, LayoutInflater inflater, View view) {
        super(view);
        this.context = context;
        this.inflater = inflater;
        // findViewById returns null when an id is missing from the inflated layout, so these
        // fields can be null.
        adLayout = view.findViewById(R.id.ad_item_layout);
        titleText = view.findViewById(R.id.ad_item_title_tv);
        bottomSpace = view.findViewById(R.id.ad_item_bottom_space);
    }

    public void setAdVisible(boolean visible) {
        // Matches that case: a layout without ad_item_layout makes the call do nothing.
        if (adLayout != null) {
            // GONE rather than INVISIBLE, so the hidden ad part takes no space in the row.
            adLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
