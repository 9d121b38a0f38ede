// Stand-in for Google Mobile Ads RemoteAdCallback: the remote (binder) ad callback.
package unnamed;

import android.os.RemoteException;

public interface RemoteAdCallback {
    void send(Object error) throws RemoteException;
}
