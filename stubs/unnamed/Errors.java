// Stand-in for the Kotlin-stdlib style error helpers bundled with WorkManager/Room and SavedState (check/error).
package unnamed;

public final class Errors {
    private Errors() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWithValue(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void failWithState(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}
