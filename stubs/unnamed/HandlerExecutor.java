// Stand-in for the Google Mobile Ads executor that runs tasks on a Handler's thread.
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    public final WorkerPool pool;
    public final Handler handler;
    public final EventSink sink;

    public HandlerExecutor(WorkerPool pool, Handler handler, EventSink sink) {
        this.pool = pool;
        this.handler = handler;
        this.sink = sink;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
