// Stand-in for Google Mobile Ads QueryInfoGenerationCallback.
package unnamed;

public interface QueryInfoCallback {
    void onFailure(String error);
}
