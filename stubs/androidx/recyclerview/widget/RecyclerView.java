// Stand-in for androidx RecyclerView: a vertical list that creates, binds and lays out a row per adapter position, scrolls by drag or position, and reports scrolling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Every adapter position gets its own child view, created, bound and kept at once, so nothing is
 * recycled as rows leave the screen. The library creates and binds only rows near the viewport and
 * reuses the rest.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /** Row holders in adapter order; child i is the item view of holders.get(i). */
    final ArrayList<unnamed.ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private Adapter adapter;
    LinearLayoutManager layoutManager;
    private ItemAnimator itemAnimator;
    private int cacheSize = 2;
    private int scrollState = SCROLL_STATE_IDLE;
    /** Pixels of content scrolled past the top. */
    private int scrollOffset;
    private int contentHeight;
    private int pendingPosition = NO_POSITION;

    private final int touchSlop;
    private float lastY;
    private float downY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = manager;
        if (manager != null) {
            manager.recyclerView = this;
        }
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is only stored; the library runs its item animator on change notices.
        itemAnimator = animator;
    }

    public void setItemViewCacheSize(int size) {
        // Only stored; the library uses it to size its cache of off-screen views.
        cacheSize = size;
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.observable.observers.remove(this);
        }
        adapter = newAdapter;
        removeAllViews();
        holders.clear();
        scrollOffset = 0;
        if (newAdapter != null) {
            newAdapter.observable.observers.add(this);
            rebuild();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    /** Puts the row at the top (as far as the content allows), after the next layout if rows are not measured yet. */
    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        stopScroll();
        pendingPosition = position;
        requestLayout();
    }

    public void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return scrollOffset > 0;
        }
        return scrollOffset < maxScroll();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return scrollOffset;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(contentHeight, viewportHeight());
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return viewportHeight();
    }

    private int viewportHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - viewportHeight());
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int heightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            total += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        contentHeight = total;
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int wanted = total + getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(size, wanted);
        } else {
            height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        applyPendingPosition();
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        int y = getPaddingTop() - scrollOffset;
        if (layoutManager != null && layoutManager.getStackFromEnd() && contentHeight < viewportHeight()) {
            // Stacked from the end: short content sits at the bottom.
            y += viewportHeight() - contentHeight;
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            y += lp.topMargin;
            child.layout(left + lp.leftMargin, y, left + lp.leftMargin + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    private void applyPendingPosition() {
        if (pendingPosition == NO_POSITION || (getHeight() == 0 && getChildCount() > 0 && contentHeight == 0)) {
            return;
        }
        int position = Math.min(pendingPosition, getChildCount());
        pendingPosition = NO_POSITION;
        int top = 0;
        for (int i = 0; i < position; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                top += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        int target = Math.max(0, Math.min(top, maxScroll()));
        int dy = target - scrollOffset;
        scrollOffset = target;
        if (dy != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(-dy);
            }
            invalidate();
        }
        // The library reports a scroll to a position as onScrolled(0, 0).
        dispatchScrolled(0, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- scrolling ----

    /** Moves the content by dy pixels (positive = towards the end); returns the distance moved. */
    public int scrollVerticallyBy(int dy) {
        int target = Math.max(0, Math.min(scrollOffset + dy, maxScroll()));
        int moved = target - scrollOffset;
        if (moved == 0) {
            return 0;
        }
        scrollOffset = target;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(-moved);
        }
        awakenScrollBars();
        invalidate();
        dispatchScrolled(0, moved);
        return moved;
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollVerticallyBy(y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The library's RecyclerView ignores scrollTo apart from a logged warning; here it scrolls
        // to the absolute offset y.
        scrollVerticallyBy(y - scrollOffset);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop && (canScrollVertically(1) || canScrollVertically(-1))) {
                    lastY = ev.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return scrollState == SCROLL_STATE_DRAGGING;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(y - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollVerticallyBy(Math.round(lastY - y));
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger stops at once, with no fling and no SCROLL_STATE_SETTLING,
                // unlike the library.
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    // ---- rows ----

    /** Creates or reuses a row per adapter position and binds each one. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            unnamed.ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.getItemViewType() != type) {
                holder = adapter.onCreateViewHolder(this, type);
                if (holder.itemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
                }
                if (i < holders.size()) {
                    holders.set(i, holder);
                    removeViewAt(i);
                } else {
                    holders.add(holder);
                }
                addView(holder.itemView, i);
            }
            unnamed.ViewHolder.bindPosition(holder, i, type, adapter.hasStableIds ? adapter.getItemId(i) : NO_POSITION);
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            int last = holders.size() - 1;
            unnamed.ViewHolder.bindPosition(holders.remove(last), NO_POSITION, -1, NO_POSITION);
            removeViewAt(last);
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void rebind(int start, int count) {
        if (adapter == null) {
            return;
        }
        int end = Math.min(start + count, holders.size());
        for (int i = Math.max(0, start); i < end; i++) {
            if (adapter.getItemViewType(i) != holders.get(i).getItemViewType()) {
                rebuild();
                return;
            }
            unnamed.ViewHolder holder = holders.get(i);
            unnamed.ViewHolder.bindPosition(holder, i, holder.getItemViewType(), adapter.hasStableIds ? adapter.getItemId(i) : NO_POSITION);
            adapter.onBindViewHolder(holder, i);
        }
        requestLayout();
    }

    /** androidx RecyclerView.Adapter: rows, view types and change notices. */
    public abstract static class Adapter<VH extends unnamed.ViewHolder> {
        /** mObservable. */
        public final AdapterDataObservable observable = new AdapterDataObservable();
        /** mHasStableIds. */
        public boolean hasStableIds = false;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            observable.notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemInserted(int position) {
            // Handled as a full data change that rebuilds every row; the library reports a one-row
            // insertion to its observers instead.
            observable.notifyChanged();
        }
    }

    /** androidx RecyclerView.AdapterDataObservable: the views showing one adapter. */
    public static final class AdapterDataObservable {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public boolean hasObservers() {
            return !observers.isEmpty();
        }

        public void notifyChanged() {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.rebuild();
            }
        }

        public void notifyItemRangeChanged(int start, int count) {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.rebind(start, count);
            }
        }
    }

    /** androidx RecyclerView.ViewHolder. */
    public abstract static class ViewHolder extends unnamed.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** androidx RecyclerView.OnScrollListener. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** androidx RecyclerView.ItemAnimator (none is used: rows change at once). */
    public abstract static class ItemAnimator {
    }
}
