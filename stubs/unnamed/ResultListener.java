// Stand-in for an ads-SDK result listener (unidentified part of Google Mobile Ads): a result or an error.
package unnamed;

public interface ResultListener {
    void onResult(Object result);

    void onError(Throwable error);
}
