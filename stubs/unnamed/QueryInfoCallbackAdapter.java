// Stand-in for the Google Mobile Ads adapter that forwards a remote query-info result to a QueryInfoCallback.
package unnamed;

public class QueryInfoCallbackAdapter {
    public final DispatchWrapper owner;
    public final QueryInfoCallback callback;

    public QueryInfoCallbackAdapter(DispatchWrapper owner, QueryInfoCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
