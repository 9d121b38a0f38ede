// Stand-in for Google Mobile Ads VideoControl: VideoController.
package unnamed;

public class VideoControl {
}
