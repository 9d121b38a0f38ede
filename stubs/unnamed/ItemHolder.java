// Stand-in for androidx RecyclerView ItemHolder: RecyclerView.ViewHolder (as the item animator sees it).
package unnamed;

import android.view.View;

public class ItemHolder {
    public final View itemView;

    /**
     * Accepts null, which ViewHolder rejects with an exception.
     */
    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }
}
