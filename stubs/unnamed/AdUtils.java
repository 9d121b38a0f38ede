// Stand-in for UMP consent (kind 4: form-load failure listener) and Google Mobile Ads (createWebView) AdUtils: two merged helpers.
package unnamed;

import android.content.Context;
import android.util.Log;

public class AdUtils {
    public final byte kind;

    public AdUtils(byte kind) {
        this.kind = kind;
    }

    /** Kind 4: a consent form failed to load. */
    public void onFormLoadFailure(String message) {
        Log.w("UserMessagingPlatform", "Failed to load the consent form: " + message);
    }

    /** No ad web view exists in the stand-in. */
    public static AdWebView createWebView(AdSignals signals, Context context, String size, Object a4, Object a5,
                                          EngineConfig config, Object a7, Object a8, SizeSpec spec, Object a10,
                                          Object a11, Object a12, Object a13, Object a14, boolean b15, boolean b16) {
        // The SDK builds an ad web view here; this stub always throws instead.
        throw new IllegalStateException("ad web views are not available");
    }
}
