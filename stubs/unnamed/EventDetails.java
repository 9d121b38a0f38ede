// Stand-in for the details message of Play Billing's purchase log event (protobuf-lite).
package unnamed;

public class EventDetails {
    public boolean flag;

    public EventDetails() {
    }

    EventDetails(EventDetails other) {
        this.flag = other.flag;
    }

    public EventDetailsBuilder toBuilder() {
        return new EventDetailsBuilder(new EventDetails(this));
    }

    public static void setFlag(EventDetails details, boolean flag) {
        details.flag = flag;
    }
}
