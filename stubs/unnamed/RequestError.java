// Stand-in for Volley-like HTTP RequestError: VolleyError.
package unnamed;

public class RequestError extends Exception {
    public RequestError() {
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
