// Stand-in for Play Billing's purchase log event message (protobuf-lite), with its details.
package unnamed;

public class LoggedEvent {
    public EventDetails details = new EventDetails();

    public LoggedEvent() {
    }

    LoggedEvent(LoggedEvent other) {
        this.details = other.details;
    }

    public LoggedEventBuilder toBuilder() {
        return new LoggedEventBuilder(new LoggedEvent(this));
    }

    public EventDetails getDetails() {
        return details;
    }

    public static void setDetails(LoggedEvent event, EventDetails details) {
        event.details = details;
    }
}
