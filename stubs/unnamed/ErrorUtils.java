// Stand-in for androidx RecyclerView's precondition helper (Adapter.setHasStableIds check).
package unnamed;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
