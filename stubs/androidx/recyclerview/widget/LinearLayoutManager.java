// Stand-in for androidx RecyclerView LinearLayoutManager (vertical): visible positions of the RecyclerView stand-in's rows.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {
    /** Rows sit at the bottom when they do not fill the view. */
    private boolean mStackFromEnd;
    RecyclerView recyclerView;

    public LinearLayoutManager() {
    }

    public LinearLayoutManager(Context context) {
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        if (mStackFromEnd == stackFromEnd) {
            return;
        }
        mStackFromEnd = stackFromEnd;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public boolean getStackFromEnd() {
        return mStackFromEnd;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false);
    }

    /**
     * Treats the position as a child index, which holds because every row is a child here; the
     * library lays out only rows near the screen.
     */
    public View findViewByPosition(int position) {
        if (recyclerView == null || position < 0 || position >= recyclerView.getChildCount()) {
            return null;
        }
        return recyclerView.getChildAt(position);
    }

    /** isViewPartiallyVisible(child, completelyVisible, true). */
    public boolean isViewVisible(View child, boolean completelyVisible) {
        if (recyclerView == null || child == null || child.getParent() != recyclerView) {
            return false;
        }
        int top = child.getTop();
        int bottom = top + child.getHeight();
        int viewTop = recyclerView.getPaddingTop();
        int viewBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        if (completelyVisible) {
            return top >= viewTop && bottom <= viewBottom;
        }
        return bottom > viewTop && top < viewBottom || (top == bottom && top >= viewTop && top <= viewBottom);
    }

    private int findVisible(boolean first) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        int count = recyclerView.getChildCount();
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < count; i++) {
            if (isViewVisible(recyclerView.getChildAt(i), false)) {
                if (first) {
                    return i;
                }
                found = i;
            }
        }
        return found;
    }
}
