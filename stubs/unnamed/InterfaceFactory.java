// Stand-in for an unidentified Google Play SDK InterfaceFactory: Stub.asInterface of the bound service.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface InterfaceFactory {
    IInterface asInterface(IBinder binder);
}
