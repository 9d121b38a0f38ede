// Stand-in for Guava ResultCallback: FutureCallback.
package unnamed;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable throwable);
}
