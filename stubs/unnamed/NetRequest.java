// Stand-in for Volley-like HTTP NetRequest: Request.
package unnamed;

/**
 * A request whose markers are dropped, unlike Volley's debug log.
 */
public class NetRequest {
    public String url;
    public RetryState retryPolicy = new RetryState();
    public CacheRecord cacheEntry;

    public void addMarker(String marker) {
    }

    @Override
    public String toString() {
        return "[ ] " + url;
    }
}
