// Stand-in for the builder of Play Billing's log entry message (protobuf-lite).
package unnamed;

public class LogEntryBuilder extends MessageBuilder {
    public LogEntryBuilder(LogEntry instance) {
        super(instance);
    }

    public void setContext(BillingLogContext context) {
        copyOnWrite();
        ((LogEntry) instance).context = context;
    }
}
