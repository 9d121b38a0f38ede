// Stand-in for Play services base SignInData: ResolveAccountResponse.
package unnamed;

import android.os.IBinder;

public class SignInData {
    public ConnectResult accountResult;
    public IBinder accountBinder;
}
