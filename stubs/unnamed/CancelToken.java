// Stand-in for WorkManager CancelToken: a future whose cancellation is passed on (DispatchRunnable kind 24).
package unnamed;

public interface CancelToken {
    boolean isCancelled();
}
