// Stand-in for an unidentified library (probably Google Mobile Ads) ProgressListener: a progress listener.
package unnamed;

public interface ProgressListener {
    void onStart();

    void onProgress(int progress);
}
