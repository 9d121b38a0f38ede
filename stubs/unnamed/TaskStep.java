// Stand-in for Play services tasks TaskStep: Continuation.
package unnamed;

public interface TaskStep {
    Object apply(PendingTask task) throws Exception;
}
