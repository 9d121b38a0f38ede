// Stand-in for Volley-like HTTP PooledOutputStream: PoolingByteArrayOutputStream.
package unnamed;

import java.io.ByteArrayOutputStream;

public class PooledOutputStream extends ByteArrayOutputStream {
    public PooledOutputStream(BytePool pool, int size) {
        // The pool goes unused here, whereas Volley takes this buffer from the pool and returns it
        // on close.
        super(Math.max(size, 256));
    }
}
