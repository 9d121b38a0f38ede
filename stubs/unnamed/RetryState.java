// Stand-in for Volley-like HTTP RetryState: DefaultRetryPolicy.
package unnamed;

public class RetryState {
    public int timeoutMs = 2500;
    public int retryCount;
}
