// Stand-in for androidx SavedState SavedStateRegistryImpl (fields read by DispatchWrapper); also the opaque first argument of ActivityUiTask.
package unnamed;

import java.util.LinkedHashMap;

public class AppDataContext {
    public Object owner;
    public final Object lock = new Object();
    public final Object providers = new LinkedHashMap<String, Object>();
    public Object restoredState;
    public boolean attached;
    public boolean restored;

    public void attach() {
        attached = true;
    }
}
