// Stand-in for a Google Mobile Ads task runnable (a kind class; kind 7 is the follow-up queued after a result).
package unnamed;

public final class TaskRunnable implements Runnable {
    public final PendingTask task;
    public final byte kind;

    public TaskRunnable(PendingTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    /** The ads SDK's follow-up work is not part of the stand-in: nothing is done. */
    @Override
    public void run() {
    }
}
