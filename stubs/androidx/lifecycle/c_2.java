// Stand-in for androidx Lifecycle DefaultLifecycleObserver (names as the app calls them: a = onCreate, d = onStart, c = onStop; the owner argument dropped).
package androidx.lifecycle;

public interface c_2 {
    /** onCreate. */
    default void a() {
    }

    /** onStart. */
    default void d() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    /** onStop. */
    default void c() {
    }

    default void onDestroy() {
    }
}
