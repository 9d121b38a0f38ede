// Stand-in for an unidentified Google Play SDK DeathHandler: the death recipient of the bound service.
package unnamed;

import android.os.IBinder;
import android.util.Log;

public class DeathHandler implements IBinder.DeathRecipient {
    @Override
    public void binderDied() {
        Log.i("ServiceConnMgrImpl", "binderDied");
    }
}
