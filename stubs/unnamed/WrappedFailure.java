// Stand-in for Play services tasks WrappedFailure: RuntimeExecutionException.
package unnamed;

public class WrappedFailure extends RuntimeException {
    public WrappedFailure(Throwable cause) {
        super(cause);
    }
}
