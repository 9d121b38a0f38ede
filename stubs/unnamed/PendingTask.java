// Stand-in for Play services tasks' Task implementation: the app completes no such task, so it keeps nothing.
package unnamed;

public class PendingTask {
    public boolean canceled;

    public void setCanceled() {
    }

    public void setException(Exception exception) {
    }

    /**
     * Ignored here, whereas Play services tasks store the result and notify listeners.
     */
    public void setResult(Object result) {
    }
}
