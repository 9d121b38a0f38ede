// Stand-in for Guava SettableFuture (set / setException) and FutureCallback (setValue / setFailure) under one name: the app completes none, so it keeps nothing.
package unnamed;

public class SettableResult {
    /**
     * Returns false and keeps nothing; Guava's SettableFuture completes and returns true.
     */
    public boolean set(Object value) {
        return false;
    }

    public boolean setException(Throwable failure) {
        return false;
    }

    public void setValue(Object value) {
    }

    public void setFailure(Throwable failure) {
    }
}
