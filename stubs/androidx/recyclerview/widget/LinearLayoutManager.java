// Stand-in for androidx RecyclerView LinearLayoutManager (vertical): visible positions of the RecyclerView stand-in's rows (names as the app calls them: c = assertNotInLayoutOrScroll, t = mStackFromEnd, l0 = requestLayout).
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {
    /** mStackFromEnd: rows sit at the bottom when they do not fill the view. */
    public boolean t;
    RecyclerView recyclerView;

    public LinearLayoutManager() {
    }

    public LinearLayoutManager(Context context) {
    }

    /** assertNotInLayoutOrScroll(message): the stand-in lays out synchronously, so nothing to check. */
    public void c(String message) {
    }

    /** requestLayout. */
    public void l0() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false);
    }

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
