// Stand-in for Volley-like HTTP / WorkManager / Dagger ErrorHelper: their throw helpers.
package unnamed;

public final class ErrorHelper {
    private ErrorHelper() {
    }

    public static void reportError(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void reportInvalidType(String a, String key, String b, Class type) {
        throw new IllegalArgumentException(a + key + b + type);
    }

    public static void reportNull(String message) {
        throw new NullPointerException(message);
    }
}
