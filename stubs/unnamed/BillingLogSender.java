// Stand-in for Play Billing's log sender (over Google datatransport): this stand-in sends nothing.
package unnamed;

public class BillingLogSender {
    public BillingTransport transport;
    public boolean disabled;

    /** No telemetry leaves the app: entries are dropped whether or not a transport was set up. */
    public void send(LogEntry entry) {
        if (disabled || transport == null) {
            return;
        }
    }
}
