// Stand-in for Volley-like HTTP RequestErrorListener: Response.ErrorListener.
package unnamed;

public interface RequestErrorListener {
    void handleError(RequestError error);
}
