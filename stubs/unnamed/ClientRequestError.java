// Stand-in for Volley-like HTTP ClientRequestError: ClientError.
package unnamed;

public class ClientRequestError extends RequestError {
    public ClientRequestError() {
    }
}
