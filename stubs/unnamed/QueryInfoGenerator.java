// Stand-in for the Google Mobile Ads query-info generator (remote interface).
package unnamed;

import android.os.RemoteException;

public interface QueryInfoGenerator {
    void generateQueryInfo(ContextHandle context, QueryInfoRequest request, QueryInfoCallbackAdapter callback) throws RemoteException;
}
