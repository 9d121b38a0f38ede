/*
 * Runnable posted to hide a view with a fade. For kind 11 it clears running and, if the view is
 * still VISIBLE, starts the given alpha animation and sets the view GONE. A view that is already
 * hidden is not animated again.
 */
package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fade runnable kinds. Kind 11: plays the fade on the view and leaves it GONE (the overlay of the
 * overall data-usage list).
 */
public class FadeAnimator implements Runnable {
    public final View view;
    public final AlphaAnimation animation;
    public final int kind;
    public boolean running;

    public FadeAnimator(View view, AlphaAnimation animation, int kind, boolean running) {
        this.view = view;
        this.animation = animation;
        this.kind = kind;
        this.running = running;
    }

    @Override
    public void run() {
        if (kind == 11) {
            running = false;
            if (view.getVisibility() == View.VISIBLE) {
                view.startAnimation(animation);
                view.setVisibility(View.GONE);
            }
        }
    }
}
