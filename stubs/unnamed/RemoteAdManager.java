// Stand-in for Google Mobile Ads' IAdManager binder: reports whether a load is under way.
package unnamed;

import android.os.RemoteException;

public class RemoteAdManager {
    public boolean isLoading() throws RemoteException {
        return false;
    }
}
