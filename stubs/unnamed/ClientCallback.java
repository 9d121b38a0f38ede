// Stand-in for Play services base ClientCallback: Api.Client.getRemoteService.
package unnamed;

import java.util.Set;

public interface ClientCallback {
    void requestService(AccountAccessor accessor, Set scopes);
}
