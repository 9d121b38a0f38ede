// Stand-in for Volley-like HTTP ResponseStream: the response body InputStream.
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Forwards single and array reads and close to the wrapped stream.
 */
public class ResponseStream extends InputStream {
    private final InputStream in;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return in.read(buffer);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
