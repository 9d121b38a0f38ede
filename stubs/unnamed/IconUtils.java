// Stand-in for androidx core ContextCompat/AppCompatResources.getDrawable and androidx Collection ContainerHelpers.binarySearch (also called as CompatUtils).
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class IconUtils {
    private IconUtils() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** ContainerHelpers.binarySearch(keys, size, value): the index, or ~insertion point when absent. */
    public static int binarySearch(int size, int value, int[] keys) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = keys[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
