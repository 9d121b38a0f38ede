// Stand-in for a Google Mobile Ads URL load error listener.
package unnamed;

public interface LoadErrorListener {
    void onLoadFailed(LoadError error);
}
