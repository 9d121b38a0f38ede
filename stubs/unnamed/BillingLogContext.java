// Stand-in for Play Billing's logging context message (protobuf-lite): timestamp and code of later log entries.
package unnamed;

public class BillingLogContext {
    public long timestamp;
    public int code;

    public BillingLogContext() {
    }

    BillingLogContext(BillingLogContext other) {
        this.timestamp = other.timestamp;
        this.code = other.code;
    }

    public BillingLogContextBuilder toBuilder() {
        return new BillingLogContextBuilder(new BillingLogContext(this));
    }

    public static void setCode(BillingLogContext context, int code) {
        context.code = code;
    }
}
