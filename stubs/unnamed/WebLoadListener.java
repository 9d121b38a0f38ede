// Stand-in for Google Mobile Ads WebLoadListener: the image web view loader.
package unnamed;

public interface WebLoadListener {
    void onComplete();

    void onError(AdLoadError error);
}
