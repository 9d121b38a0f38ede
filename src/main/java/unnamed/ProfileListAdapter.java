/*
 * Shows an ArrayList of Profile rows in a RecyclerView, building each row in code as a padded
 * TextView and binding it through ProfileItemHolder. The list is shared by reference:
 * ProfileManager clears and refills it and then calls notifyDataSetChanged, so the adapter keeps
 * no copy of its own.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * List of saved profiles of one type; a tap applies a row, a long press renames it (ProfileItemHolder).
 */
public final class ProfileListAdapter extends RecyclerView.Adapter<ProfileItemHolder> {
    public final Context context;
    public final ProfileDatabase database;
    public final ArrayList<Profile> profiles;
    /** Told when a row is tapped. */
    public final ProfileCallback callback;

    public ProfileListAdapter(Context context, ProfileDatabase database, ArrayList<Profile> profiles,
                              ProfileCallback callback) {
        this.context = context;
        this.database = database;
        this.profiles = profiles;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public ProfileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 16 dp is converted to pixels for the screen's density and rounded to whole pixels, e.g.
        // 32 px at a density of 2.0.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics()));
        row.setPadding(pad, pad, pad, pad);
        // The size is in sp, so it follows the user's font scale.
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProfileItemHolder(this, row);
    }

    @Override
    public void onBindViewHolder(ProfileItemHolder holder, int position) {
        holder.bind(profiles.get(position));
    }
}
