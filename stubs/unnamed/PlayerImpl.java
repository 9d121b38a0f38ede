// Stand-in for the media player (ExoPlayer ExoPlayerImpl) merged into the app: only the message call DelayedIntForwarder makes.
package unnamed;

public class PlayerImpl {
    public boolean released;

    public void sendMessage(int target, int type, int value) {
    }
}
