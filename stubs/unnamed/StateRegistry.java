// Stand-in for androidx.savedstate SavedStateRegistry (over its implementation).
package unnamed;

public class StateRegistry {
    public final AppDataContext impl;

    public StateRegistry(AppDataContext impl) {
        this.impl = impl;
    }
}
