// Stand-in for WorkManager ReleaseGate: a lock released after a task (DispatchRunnable kind 13).
package unnamed;

public interface ReleaseGate {
    void release();
}
