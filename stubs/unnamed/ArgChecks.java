// Stand-in for androidx.core Preconditions (as used by emoji2): checkNotNull with a message.
package unnamed;

public final class ArgChecks {
    private ArgChecks() {
    }

    public static Object requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
