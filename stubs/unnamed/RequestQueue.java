// Stand-in for media player (ExoPlayer) RequestQueue: ListenerSet (queueEvent / flushEvents).
package unnamed;

import java.util.ArrayList;

public class RequestQueue {
    private final ArrayList<CallbackRequest> queued = new ArrayList<>();

    public void enqueue(int eventFlag, CallbackRequest request) {
        queued.add(request);
    }

    public void flush() {
        // Drops the queued events unsent, whereas ExoPlayer's ListenerSet.flushEvents delivers
        // them to each listener.
        queued.clear();
    }
}
