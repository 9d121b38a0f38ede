// Stand-in for ExoPlayer's event dispatcher listener (also named DispatchListener): the player's listener queue
// and analytics log.
package unnamed;

public class Client {
    public final Service service = new Service();

    /** The player side the listener forwards to. */
    public static class Service {
        public RequestQueue requests;
        public EventLog eventLog = new EventLog();
    }

    /** Stand-in for the analytics collector: logs nothing. */
    public static class EventLog {
        public void log(Request request) {
        }
    }
}
