// Stand-in for Volley-like HTTP NetResponse: NetworkResponse.
package unnamed;

import java.util.List;

/**
 * Holds a response's status code, body, not-modified flag and headers.
 */
public class NetResponse {
    public final int statusCode;
    public final byte[] data;
    public final boolean notModified;
    public final List headers;

    public NetResponse(int statusCode, byte[] data, boolean notModified, List headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.notModified = notModified;
        this.headers = headers;
    }
}
