// Stand-in for Google Mobile Ads VideoReceiver: video controller listener.
package unnamed;

public interface VideoReceiver {
    void onVideo(VideoControl control);
}
