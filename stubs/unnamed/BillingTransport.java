// Stand-in for Google datatransport TransportImpl used by Play Billing's logger.
package unnamed;

public class BillingTransport {
    public final TransportTarget target;
    public final Encoding encoding;
    public final EventTransformer transformer;
    public final TransportHub hub;

    public BillingTransport(TransportTarget target, Encoding encoding, EventTransformer transformer, TransportHub hub) {
        this.target = target;
        this.encoding = encoding;
        this.transformer = transformer;
        this.hub = hub;
    }
}
