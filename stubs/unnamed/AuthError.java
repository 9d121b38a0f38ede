// Stand-in for Volley-like HTTP AuthError: AuthFailureError.
package unnamed;

public class AuthError extends RequestError {
    public AuthError() {
    }
}
