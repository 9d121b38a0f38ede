// Stand-in for media player (ExoPlayer) CallbackRequest: a queued listener event.
package unnamed;

public class CallbackRequest {
    public final Callback callback;

    public CallbackRequest(Callback callback) {
        this.callback = callback;
    }
}
