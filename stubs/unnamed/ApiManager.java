// Stand-in for Play services base ApiManager: GoogleApiManager.zabq (the client connection a sign-in completes).
package unnamed;

import java.util.Set;

public class ApiManager {
    public AccountAccessor accountAccessor;
    public Set scopes;
    public boolean connected;
    public Object client;
    public ConnectResult failure;

    public void setFailure(ConnectResult result) {
        this.failure = result;
    }
}
