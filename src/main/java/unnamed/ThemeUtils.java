/*
 * Constant holder with a private constructor, so it is never instantiated.
 */
package unnamed;

/**
 * Holds the "ThemeUtils: " log tag, which DispatchRunnable's settings-scroll and toast roles read.
 */
public final class ThemeUtils {
    public static final String tag = "ThemeUtils: ";

    private ThemeUtils() {
    }
}
