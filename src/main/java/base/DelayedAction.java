/*
 * Runnable dispatching on kind. For kind 14 it calls dismiss on the held ProgressHelper; a null
 * helper or any other kind makes run do nothing, so it can be posted without checks.
 */
package base;

import dialog.ProgressHelper;

/**
 * Delayed runnable kinds. Kind 14: dismisses the progress dialog shown while a purchase flow
 * starts (posted on the progress helper's handler, at once or after 1 s). The purchase and
 * settings screens hand in their progress-dialog helper, whose dismiss() logs a failure itself.
 */
public class DelayedAction implements Runnable {
    public final int kind;
    public final ProgressHelper helper;

    public DelayedAction(int kind, ProgressHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void run() {
        if (kind == 14 && helper != null) {
            helper.dismiss();
        }
    }
}
