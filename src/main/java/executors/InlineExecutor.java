/*
 * Executor that runs each task synchronously on the calling thread. execute returns only once the
 * task has finished, and anything the task throws reaches the caller.
 */
package executors;

import java.util.concurrent.Executor;

/** Runs each task on the calling thread (kind 0, the only kind used). */
public final class InlineExecutor implements Executor {
    public final int kind;

    public InlineExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
