// Stand-in for Volley-like HTTP ErrorForwarder: the object an error listener forwards to.
package unnamed;

public interface ErrorForwarder {
    void onError(RequestError error);
}
