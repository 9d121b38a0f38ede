// Stand-in for the androidx.sqlite / Room open helper that wraps another helper.
package unnamed;

import android.content.Context;

/**
 * Keeps a wrapped open helper with its name, version and config; adds no behavior.
 */
public class SessionWrapper implements SessionHandle {
    public final Context context;
    public final SessionHandle delegate;
    public final String name;
    public final int version;
    public final SessionConfig config;
    public final CompositeHelper helper;

    public SessionWrapper(Context context, SessionHandle delegate, String name, int version, SessionConfig config, CompositeHelper helper) {
        this.context = context;
        this.delegate = delegate;
        this.name = name;
        this.version = version;
        this.config = config;
        this.helper = helper;
    }
}
