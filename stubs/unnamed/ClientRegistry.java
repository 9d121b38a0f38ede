// Stand-in for the Google Mobile Ads client registry (holds the client factory).
package unnamed;

public final class ClientRegistry {
    public static final ClientRegistry INSTANCE = new ClientRegistry();

    public final ClientFactory factory = new ClientFactory();

    private ClientRegistry() {
    }
}
