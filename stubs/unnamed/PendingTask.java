// Stand-in for Play services tasks' Task implementation: completes once with a result, an exception or a cancel.
package unnamed;

public class PendingTask {
    public boolean canceled;
    public boolean complete;
    public Object result;
    public Exception exception;

    public synchronized void setCanceled() {
        if (!complete) {
            complete = true;
            canceled = true;
        }
    }

    public synchronized void setException(Exception exception) {
        if (!complete) {
            complete = true;
            this.exception = exception;
        }
    }

    public synchronized void setResult(Object result) {
        if (!complete) {
            complete = true;
            this.result = result;
        }
    }
}
