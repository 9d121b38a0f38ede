// Stand-in for a Google Mobile Ads / Play services remote client (GmsClient.getService).
package unnamed;

import android.os.DeadObjectException;

public class RemoteClient {
    public Object getService() throws DeadObjectException {
        // Always throws here, whereas GmsClient returns the bound service once connected.
        throw new DeadObjectException();
    }
}
