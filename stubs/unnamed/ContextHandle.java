// Stand-in for Play services ObjectWrapper as used by Google Mobile Ads: wraps a Context.
package unnamed;

import android.content.Context;

public class ContextHandle {
    public final Context context;

    public ContextHandle(Context context) {
        this.context = context;
    }
}
