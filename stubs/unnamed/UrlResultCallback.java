// Stand-in for the Google Mobile Ads URL load callback (null means the load failed).
package unnamed;

public interface UrlResultCallback {
    void deliver(String result);
}
