// Stand-in for Play Billing's log entry message (protobuf-lite): a context plus one event.
package unnamed;

public class LogEntry {
    public BillingLogContext context;
    public FlowEvent flowEvent;
    public ActionEvent actionEvent;
    public InAppEvent inAppEvent;
    public PurchaseHistoryEvent purchaseHistory;
    public SubscriptionEvent subscriptionEvent;
    public LoggedEvent loggedEvent;

    public static LogEntryBuilder newBuilder() {
        return new LogEntryBuilder(new LogEntry());
    }

    public static void setFlowEvent(LogEntry entry, FlowEvent event) {
        entry.flowEvent = event;
    }

    public static void setActionEvent(LogEntry entry, ActionEvent event) {
        entry.actionEvent = event;
    }

    public static void setInAppEvent(LogEntry entry, InAppEvent event) {
        entry.inAppEvent = event;
    }

    public static void setPurchaseHistory(LogEntry entry, PurchaseHistoryEvent event) {
        entry.purchaseHistory = event;
    }

    public static void setSubscriptionEvent(LogEntry entry, SubscriptionEvent event) {
        entry.subscriptionEvent = event;
    }

    public static void setLoggedEvent(LogEntry entry, LoggedEvent event) {
        entry.loggedEvent = event;
    }
}
