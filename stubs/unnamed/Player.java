// Stand-in for Google Mobile Ads Player: AdMediaPlayerView.
package unnamed;

public class Player {
    public MetadataListener listener;
    public int videoBitrate;
    public PlaybackController controller;
}
