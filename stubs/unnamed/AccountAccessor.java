// Stand-in for Play services base AccountAccessor: IAccountAccessor.
package unnamed;

import android.os.IInterface;

public interface AccountAccessor extends IInterface {
}
