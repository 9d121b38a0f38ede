// Stand-in for media player (ExoPlayer) TrackSet: SeiReader (its outputs).
package unnamed;

public class TrackSet {
    public OutputTrack[] outputs = new OutputTrack[0];
}
