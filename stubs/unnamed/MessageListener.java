// Stand-in for Google Mobile Ads MessageListener: web view load / reload message listener (kinds 15, 16).
package unnamed;

public class MessageListener {
    public final byte kind;
    public EngineListener listener;
    public ReloadHandler handler;

    public MessageListener(EngineListener listener, byte kind) {
        this.listener = listener;
        this.kind = kind;
    }

    public MessageListener(byte kind, boolean unused) {
        this.kind = kind;
    }
}
