package usage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import anim.FadeAnimator;

import dev.soldavo.android.netblocker.datausage.OverallDataUsageActivity;

/**
 * Scroll listener of the overall data-usage list. The empty view (with its retry button and
 * image) is an overlay: once rows are listed and the user scrolls, it fades out (FadeAnimator)
 * 200 ms after the list comes to rest, so it never covers rows.
 */
public class UsageScrollListener extends RecyclerView.OnScrollListener {
    public final OverallDataUsageActivity activity;
    public final FadeAnimator fadeAnimator;
    public final View emptyView;
    public final View retryView;
    public final ImageView imageView;
    public final AlphaAnimation fade;

    public UsageScrollListener(OverallDataUsageActivity activity, FadeAnimator fadeAnimator, View emptyView,
                               View retryView, ImageView imageView, AlphaAnimation fade) {
        this.activity = activity;
        this.fadeAnimator = fadeAnimator;
        this.emptyView = emptyView;
        this.retryView = retryView;
        this.imageView = imageView;
        this.fade = fade;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && hasRows() && emptyView.getVisibility() == View.VISIBLE
                && !fadeAnimator.running) {
            fadeAnimator.running = true;
            emptyView.postDelayed(fadeAnimator, fade.getDuration());
        }
    }

    private boolean hasRows() {
        return !activity.entries.isEmpty();
    }
}
