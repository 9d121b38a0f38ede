// Stand-in for WorkManager StringUtils: string concatenation helper (Intrinsics.stringPlus).
package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }
}
