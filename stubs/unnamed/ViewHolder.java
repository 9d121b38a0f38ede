// Stand-in for androidx RecyclerView RecyclerView.ViewHolder (merged under a plain name): one row view and its position.
package unnamed;

import android.view.View;

public abstract class ViewHolder {
    public final View itemView;
    /** Adapter position the row was last bound to, -1 when not bound. */
    int position = -1;
    int itemViewType = -1;
    long itemId = -1L;

    public ViewHolder(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }

    public final int getAdapterPosition() {
        // Returns the stored position as is; RecyclerView applies pending adapter updates.
        return position;
    }

    public final int getItemViewType() {
        return itemViewType;
    }

    public final long getItemId() {
        return itemId;
    }

    // Package-private setters for RecyclerView (other package) go through these.
    public static void bindPosition(ViewHolder holder, int position, int viewType, long id) {
        holder.position = position;
        holder.itemViewType = viewType;
        holder.itemId = id;
    }
}
