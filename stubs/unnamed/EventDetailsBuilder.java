// Stand-in for the builder of Play Billing's purchase log event details (protobuf-lite).
package unnamed;

public class EventDetailsBuilder extends MessageBuilder {
    public EventDetailsBuilder(EventDetails instance) {
        super(instance);
    }
}
