// Stand-in for Play Billing's logging context message (protobuf-lite): the app sends no billing logs, so it holds only the timestamp its builder sets.
package unnamed;

public class BillingLogContext {
    public long timestamp;

    public BillingLogContextBuilder toBuilder() {
        // Protobuf toBuilder never gives null.
        return null;
    }

    public static void setCode(BillingLogContext context, int code) {
    }
}
