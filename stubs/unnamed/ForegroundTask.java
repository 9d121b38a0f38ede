// Stand-in for WorkManager ForegroundTask: WorkForegroundRunnable (its worker).
package unnamed;

public class ForegroundTask {
    public Worker worker;

    public interface Worker {
        Object getForegroundInfoAsync();
    }
}
