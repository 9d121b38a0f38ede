/*
 * Returns a Parcelable from a bundle only if it is an instance of the given class, using the typed
 * getter from API 34.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Bundle.getParcelable with a class check (as androidx BundleCompat.getParcelable).
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    public static Object getParcelable(Bundle bundle, String key, Class<? extends Parcelable> clazz) {
        // A null bundle gives null instead of throwing.
        if (bundle == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 34) {
            return bundle.getParcelable(key, clazz);
        }
        final Parcelable p = bundle.getParcelable(key);
        // A missing key and a value of the wrong type both give null.
        return clazz.isInstance(p) ? p : null;
    }
}
