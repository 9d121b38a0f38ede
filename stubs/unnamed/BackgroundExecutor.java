// Stand-in for Google Mobile Ads BackgroundExecutor: the SDK background executor.
package unnamed;

import java.util.concurrent.Executor;

public class BackgroundExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        new Thread(task, "ads-background").start();
    }
}
