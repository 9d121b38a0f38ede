// Stand-in for Google Mobile Ads PlaybackController: the media player controller.
package unnamed;

public interface PlaybackController {
    void release();
}
