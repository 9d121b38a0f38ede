package unnamed;

/**
 * Log tag holder; the shrinker left reads of this tag in DispatchRunnable.
 */
public final class ThemeUtils {
    public static final String tag = "ThemeUtils: ";

    private ThemeUtils() {
    }
}
