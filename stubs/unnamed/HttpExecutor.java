// Stand-in for Volley-like HTTP HttpExecutor: BaseHttpStack.executeRequest.
package unnamed;

import java.io.IOException;
import java.util.Map;

public class HttpExecutor {
    /** The stand-in has no HTTP stack: every request fails as a lost connection. */
    public static HttpResult execute(NetRequest request, Map additionalHeaders) throws IOException {
        throw new IOException("no HTTP stack");
    }
}
