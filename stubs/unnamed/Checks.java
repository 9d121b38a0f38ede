// Stand-in for Play services base Preconditions / androidx Loader precondition helper.
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
