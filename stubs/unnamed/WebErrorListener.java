// Stand-in for Google Mobile Ads WebErrorListener: web view load-error listener.
package unnamed;

public interface WebErrorListener {
    void onReceivedError(String description, int errorCode, String failingUrl, boolean isMainFrameFailure);
}
