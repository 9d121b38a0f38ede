/*
 * Holds only a log-tag constant; the private constructor keeps the class from being instantiated.
 */
package data;

/** The app-limit overlay warning. Only its log tag is used by the start-up migration. */
public final class OverlayWarningHelper {
    public static final String TAG = "OverlayWarningHelper: ";

    private OverlayWarningHelper() {
    }
}
