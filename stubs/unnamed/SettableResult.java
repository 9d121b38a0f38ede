// Stand-in for Guava SettableFuture (set / setException) and FutureCallback (setValue / setFailure) under one name.
package unnamed;

public class SettableResult {
    public boolean done;
    public Object value;
    public Throwable failure;

    public synchronized boolean set(Object value) {
        if (done) {
            return false;
        }
        done = true;
        this.value = value;
        return true;
    }

    public synchronized boolean setException(Throwable failure) {
        if (done) {
            return false;
        }
        done = true;
        this.failure = failure;
        return true;
    }

    public void setValue(Object value) {
        set(value);
    }

    public void setFailure(Throwable failure) {
        setException(failure);
    }
}
