// Stand-in for media player (ExoPlayer) OutputTrack: TrackOutput.
package unnamed;

public interface OutputTrack {
}
