// Stand-in for androidx.core CallbackWithHandler's "typeface request failed" runnable.
package unnamed;

public final class FailureRunnable implements Runnable {
    public final CompositeHelper callback;
    public final int reason;

    public FailureRunnable(CompositeHelper callback, int reason) {
        this.callback = callback;
        this.reason = reason;
    }

    /** The font callback role of CompositeHelper has no members in this code, so there is nothing to notify. */
    @Override
    public void run() {
    }
}
