// Stand-in for Play Billing's purchase log event message (protobuf-lite): the app sends no billing logs, so it holds nothing.
package unnamed;

public class LoggedEvent {
    public LoggedEventBuilder toBuilder() {
        return null;
    }

    public EventDetails getDetails() {
        // Gives null here, whereas protobuf-lite getters return the default instance when the
        // field is unset.
        return null;
    }

    public static void setDetails(LoggedEvent event, EventDetails details) {
    }
}
