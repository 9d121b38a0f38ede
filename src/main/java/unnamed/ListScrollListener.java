/*
 * Switches the main screen between its header buttons and its go-to-top/bottom buttons while the
 * list scrolls. Each real scroll step cancels any pending or running fade and decides which go-to
 * button fits the list's position. The scroll-state callback then schedules the shared hide
 * runnable once the list comes to rest, so the buttons vanish 1.5 s after the last movement.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Scroll listener of the main list. While the list moves, the go-to buttons replace the header
 * buttons (go-to-top only when the list is not at its top, go-to-bottom only when it is not at
 * its end). Once scrolling stops, the AnimationHelper fades the go-to buttons out after a pause.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {
    public static final long HIDE_DELAY_MS = 1500;

    public final MainActivity activity;
    public final View goToLayout;
    public final View headerLayout;
    public final AnimationHelper hideRunnable;
    public final View goToTop;
    public final View goToBottom;
    public final AlphaAnimation animation;

    public ListScrollListener(MainActivity activity, View goToLayout, View headerLayout,
            AnimationHelper hideRunnable, View goToTop, View goToBottom, AlphaAnimation animation) {
        this.activity = activity;
        this.goToLayout = goToLayout;
        this.headerLayout = headerLayout;
        this.hideRunnable = hideRunnable;
        this.goToTop = goToTop;
        this.goToBottom = goToBottom;
        this.animation = animation;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView also calls onScrolled with zero deltas after a layout pass. Skipping those
        // keeps a data refresh from bringing up the go-to buttons.
        if (dy == 0) {
            return;
        }
        // Cancelling the queued hide and the running fade keeps the buttons fully visible while
        // the list is still moving.
        goToLayout.removeCallbacks(hideRunnable);
        goToLayout.clearAnimation();
        // canScrollVertically(-1) is false only at the very top, and (1) is false only at the end.
        // So at the top only go-to-bottom shows, and on a list too short to scroll neither shows.
        goToTop.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        goToBottom.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        goToLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Every state change drops the pending hide, and it is reposted only on idle. A new drag
        // or fling therefore restarts the full delay instead of hiding mid-gesture.
        goToLayout.removeCallbacks(hideRunnable);
        if (newState == 0 /* SCROLL_STATE_IDLE */ && goToLayout.getVisibility() == View.VISIBLE) {
            goToLayout.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }
}
