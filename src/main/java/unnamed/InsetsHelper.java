/*
 * Turns a window's insets into its system-bar insets, giving empty insets when there are none.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class InsetsHelper {
    private InsetsHelper() {
    }

    /**
     * The system-bar insets of a window (API 30+), e.g. bottom = navigation bar height.
     */
    public static Insets fromWindowInsets(WindowInsets insets) {
        // A null argument gives Insets.NONE, so callers can add its values without a null check.
        if (insets == null) {
            return Insets.NONE;
        }
        return insets.getInsets(WindowInsets.Type.systemBars());
    }
}
