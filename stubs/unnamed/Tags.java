// Stand-in for media player (ExoPlayer) Tags: a log tag read by DispatchRunnable kinds 17 and 18.
package unnamed;

public final class Tags {
    public static final String TAG = "ExoPlayerImpl";

    private Tags() {
    }
}
