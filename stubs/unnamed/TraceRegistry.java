// Stand-in for the Google Mobile Ads trace registry.
package unnamed;

public final class TraceRegistry {
    public static final TraceRegistry DEFAULT = new TraceRegistry();

    private TraceRegistry() {
    }
}
