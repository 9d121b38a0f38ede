// Stand-in for androidx RecyclerView AnimListener: DefaultItemAnimator change listeners (kind 0 = old view, 1 = new view).
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimListener implements Animator.AnimatorListener {
    private final ChangeAnimator animator;
    private final ChangeRecord change;
    private final ViewPropertyAnimator animation;
    private final View view;
    private final byte kind;

    public AnimListener(ChangeAnimator animator, ChangeRecord change, ViewPropertyAnimator animation, View view, byte kind) {
        this.animator = animator;
        this.change = change;
        this.animation = animation;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator a) {
    }

    @Override
    public void onAnimationEnd(Animator a) {
        // Reset the view and forget the holder whose change has finished.
        animation.setListener(null);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        animator.pendingAnimations.remove(kind == 0 ? change.oldHolder : change.newHolder);
    }

    @Override
    public void onAnimationCancel(Animator a) {
    }

    @Override
    public void onAnimationRepeat(Animator a) {
    }
}
