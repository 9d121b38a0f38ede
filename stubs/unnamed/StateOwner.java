// Stand-in for androidx.lifecycle LifecycleOwner: its lifecycle carries the current state.
package unnamed;

public interface StateOwner {
    Lifecycle getLifecycle();

    /** Stand-in for androidx.lifecycle Lifecycle: the current state. */
    class Lifecycle {
        public LifecycleState state = LifecycleState.INITIALIZED;
    }
}
