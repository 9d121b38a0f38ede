// Stand-in for Play Billing's log entry message (protobuf-lite): the app sends no billing logs, so it holds only the context its builder sets.
package unnamed;

public class LogEntry {
    public BillingLogContext context;

    public static LogEntryBuilder newBuilder() {
        // Gives null in this stub, whereas a protobuf-lite message's newBuilder returns a fresh
        // builder.
        return null;
    }

    public static void setFlowEvent(LogEntry entry, FlowEvent event) {
    }

    public static void setActionEvent(LogEntry entry, ActionEvent event) {
    }

    public static void setInAppEvent(LogEntry entry, InAppEvent event) {
    }

    public static void setPurchaseHistory(LogEntry entry, PurchaseHistoryEvent event) {
    }

    public static void setSubscriptionEvent(LogEntry entry, SubscriptionEvent event) {
    }

    public static void setLoggedEvent(LogEntry entry, LoggedEvent event) {
    }
}
