// Stand-in for androidx RecyclerView AnimListener: the app runs no DefaultItemAnimator change, so it does nothing.
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimListener implements Animator.AnimatorListener {
    /**
     * DefaultItemAnimator's listeners finish the change; these bodies do nothing.
     */
    public AnimListener(ChangeAnimator animator, ChangeRecord change, ViewPropertyAnimator animation, View view, byte kind) {
    }

    @Override
    public void onAnimationStart(Animator a) {
    }

    @Override
    public void onAnimationEnd(Animator a) {
    }

    @Override
    public void onAnimationCancel(Animator a) {
    }

    @Override
    public void onAnimationRepeat(Animator a) {
    }
}
