// Stand-in for the result delegate of an unidentified Google Mobile Ads part.
package unnamed;

public interface ResultDelegate {
    void onResult(TaskResult result);

    void onError(Throwable error);
}
