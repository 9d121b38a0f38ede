// Stand-in for the remote service interface of a Google Mobile Ads client.
package unnamed;

public interface RemoteService {
}
