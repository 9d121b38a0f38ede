// Stand-in for the Google Mobile Ads web view page-load listener.
package unnamed;

public interface PageLoadListener {
    void onWebViewLoaded(String description, int errorCode, String failingUrl, boolean success);
}
