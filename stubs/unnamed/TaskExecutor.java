// Stand-in for UMP consent TaskExecutor: the consent SDK background executor.
package unnamed;

import java.util.concurrent.Executor;

public class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        new Thread(task, "ump-background").start();
    }
}
