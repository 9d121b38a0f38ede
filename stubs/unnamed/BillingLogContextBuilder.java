// Stand-in for the builder of Play Billing's logging context message (protobuf-lite).
package unnamed;

public class BillingLogContextBuilder extends MessageBuilder {
    public BillingLogContextBuilder(BillingLogContext instance) {
        super(instance);
    }

    public void setTimestamp(long timestamp) {
        copyOnWrite();
        ((BillingLogContext) instance).timestamp = timestamp;
    }
}
