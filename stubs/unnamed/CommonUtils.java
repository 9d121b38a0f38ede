// Stand-in for the savedstate / Kotlin helpers: read a Bundle entry, require a non-null value.
package unnamed;

import android.os.Bundle;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static Bundle getBundle(String key, Bundle source) {
        Bundle value = source.getBundle(key);
        if (value == null) {
            throw new IllegalArgumentException("No valid saved state was found for the key '" + key + "'.");
        }
        return value;
    }

    public static Object requireValue(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
