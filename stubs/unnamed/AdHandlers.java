// Stand-in for Google Mobile Ads AdHandlers: the SDK UI handler.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class AdHandlers {
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private AdHandlers() {
    }
}
