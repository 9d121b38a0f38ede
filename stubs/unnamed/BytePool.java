// Stand-in for Volley-like HTTP BytePool: ByteArrayPool.
package unnamed;

public class BytePool {
    public BytePool(byte kind) {
    }

    public byte[] getBuffer(int length) {
        // Never pooled, unlike Volley.
        return new byte[length];
    }

    public void returnBuffer(byte[] buffer) {
    }
}
