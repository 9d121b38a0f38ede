// Stand-in for the datatransport Transformer Play Billing passes (a kind class; kind 18 turns a log entry into bytes).
package unnamed;

public final class EventTransformer {
    public final byte kind;

    public EventTransformer(byte kind) {
        this.kind = kind;
    }
}
