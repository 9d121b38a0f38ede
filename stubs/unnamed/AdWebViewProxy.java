// Stand-in for Google Mobile Ads AdWebViewProxy: the publisher web view binder proxy.
package unnamed;

import android.os.IBinder;

public class AdWebViewProxy extends BinderProxy {
    public AdWebViewProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.client.IAdWebView");
    }
}
