// Stand-in for an unidentified library (probably Google Mobile Ads) ProgressHost: the view that shows progress.
package unnamed;

public interface ProgressHost {
    void showProgress();

    void onProgress(int progress);
}
