// Stand-in for the builder of Play Billing's purchase log event message (protobuf-lite).
package unnamed;

public class LoggedEventBuilder extends MessageBuilder {
    public LoggedEventBuilder(LoggedEvent instance) {
        super(instance);
    }
}
