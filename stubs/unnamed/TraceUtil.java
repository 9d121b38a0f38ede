// Stand-in for the Google Mobile Ads trace helper: records nothing.
package unnamed;

public final class TraceUtil {
    private TraceUtil() {
    }

    public static void recordEvent(TraceRegistry registry, TraceContext trace, String event) {
    }
}
