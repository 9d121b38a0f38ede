// Stand-in for WorkManager Releasable: SerialExecutor (scheduleNext after a task).
package unnamed;

public interface Releasable {
    void release();
}
