// Stand-in for Google Mobile Ads AdLoadCallback: load-error delivery callback.
package unnamed;

public interface AdLoadCallback {
    void deliver(AdErrorInfo error);
}
