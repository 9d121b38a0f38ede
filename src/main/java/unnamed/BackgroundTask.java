/*
 * A single load attempt for BackgroundAdWorker; the worker keeps it as its current task so that
 * release can cancel it.
 */
package unnamed;

/**
 * One native-ad load of the BackgroundAdWorker, run on the worker thread. Without an ads SDK the
 * load ends with no ad.
 */
public final class BackgroundTask implements Runnable {
    public final BackgroundAdWorker worker;
    public volatile boolean cancelled;

    public BackgroundTask(BackgroundAdWorker worker) {
        this.worker = worker;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // A task cancelled before it runs reports nothing back to the worker.
        if (cancelled) {
            return;
        }
        worker.onLoadFinished(this, false);
    }
}
