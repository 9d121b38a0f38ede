// Stand-in for the Google Mobile Ads flag constants. WEBVIEW_LOAD_TRACKING is read through FlagRegistry; the
// others are read through Settings.instance.store, which answers a Boolean/Integer flag with its own value.
package unnamed;

public final class Flags {
    public static final BooleanFlag WEBVIEW_LOAD_TRACKING = new BooleanFlag("gads:webview_load_tracking:enabled", false);
    public static final Boolean useClickResolver = Boolean.FALSE;
    public static final Boolean failOnEngineError = Boolean.FALSE;
    public static final Boolean reportEngineErrorNow = Boolean.FALSE;
    public static final Boolean reportMediaMetadata = Boolean.FALSE;
    public static final Integer engineTimeoutMs = 10000;

    private Flags() {
    }
}
