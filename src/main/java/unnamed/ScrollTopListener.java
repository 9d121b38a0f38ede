/*
 * Layout-change callback that resets a horizontal scroll view to its leftmost position when the
 * observed view's width changes.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Layout listener (kind 1) that keeps the bottom menu scrolled to its start whenever its layout
 * changes.
 */
public final class ScrollTopListener implements View.OnLayoutChangeListener {
    public final HorizontalScrollView scrollView;
    public final byte kind;

    public ScrollTopListener(HorizontalScrollView scrollView, byte kind) {
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width changes count, so moves and height changes are ignored; for example, bounds
        // going from 0..300 to 10..310 keep a width of 300, and no scroll happens.
        if ((right - left) != (oldRight - oldLeft)) {
            scrollView.scrollTo(0, 0);
        }
    }
}
