// Stand-in for Volley-like HTTP RetryableError: TimeoutError / ServerError / NetworkError.
package unnamed;

public class RetryableError extends RequestError {
    public RetryableError() {
    }
}
