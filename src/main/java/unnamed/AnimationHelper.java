/*
 * Holds a view to fade, a prepared AlphaAnimation and a view to show. run() starts the animation
 * only when the fade view is visible, then hides that view and shows the other.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Runnable (kind 3): fades out the go-to buttons layout, hides it and shows the header buttons
 * again.
 */
public final class AnimationHelper implements Runnable {
    public final View fadeView;
    public final AlphaAnimation animation;
    public final View showView;
    public final byte kind;

    public AnimationHelper(View fadeView, AlphaAnimation animation, View showView, byte kind) {
        this.fadeView = fadeView;
        this.animation = animation;
        this.showView = showView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fadeView.getVisibility() == View.VISIBLE) {
            fadeView.startAnimation(animation);
        }
        // Hiding and showing happen on every run, even when the fade view was already hidden, so
        // repeated runs leave the same end state.
        fadeView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
    }
}
