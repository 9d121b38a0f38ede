/*
 * Two view helpers. getThemeColor resolves a theme colour attribute, with grey as the fallback.
 * setAnimating adds or removes the container's LayoutTransition.
 */
package helpers;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ViewGroup;

/** Small view helpers for the data-usage screens. */
public class UiUtils {

    /** The colour a theme attribute points at, or grey when the theme does not define it. */
    public static int getThemeColor(Context context, int attr) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(new int[]{attr});
            // The colour is read before finally recycles the TypedArray, which must be returned
            // even when reading fails.
            return a.getColor(0, Color.GRAY);
        } catch (Exception e) {
            return Color.GRAY;
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Turns the container's layout-change animations on while its content is being swapped in,
     * and off otherwise.
     */
    public static void setAnimating(ViewGroup container, boolean animating) {
        if (container == null) {
            return;
        }
        if (animating) {
            // An existing transition is kept, so calling with true again does not replace it.
            if (container.getLayoutTransition() == null) {
                container.setLayoutTransition(new LayoutTransition());
            }
        } else {
            // Without a transition, later child changes apply at once with no animation.
            container.setLayoutTransition(null);
        }
    }
}
