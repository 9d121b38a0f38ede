// Stand-in for androidx RecyclerView RecyclerView.Adapter under its merged plain name; the work is in RecyclerView.Adapter.
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
}
