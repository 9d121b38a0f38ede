package base;

/**
 * Delayed runnable kinds. Kind 14: dismisses the progress dialog shown while a purchase flow
 * starts (posted on the progress helper's handler, at once or after 1 s). The helper is held as
 * Object: the purchase and settings screens hand in the same progress-dialog helper, and only
 * its dismiss() is called.
 */
public class DelayedAction implements Runnable {
    public final int kind;
    public final Object helper;

    public DelayedAction(int kind, Object helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void run() {
        if (kind == 14 && helper != null) {
            try {
                helper.getClass().getMethod("dismiss").invoke(helper);
            } catch (Exception e) {
                android.util.Log.w("soldavo_netblocker", "DelayedAction: dismiss failed: " + e);
            }
        }
    }
}
