// Stand-in for media player (ExoPlayer) Request: an analytics event handed to the event log.
package unnamed;

public class Request {
}
