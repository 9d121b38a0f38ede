// Stand-in for Volley-like HTTP ConnectionError: NoConnectionError.
package unnamed;

import java.io.IOException;

public class ConnectionError extends RequestError {
    public ConnectionError(IOException cause) {
        super(cause);
    }
}
