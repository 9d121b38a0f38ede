// Stand-in for ExoPlayer ExtractorInput: reads ahead from a byte array without advancing.
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public class ExtractorSource {
    private final byte[] source;
    public long position;
    public long length;

    public ExtractorSource(byte[] source) {
        this.source = source;
        this.length = source.length;
    }

    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        if (position + length > source.length) {
            if (allowEndOfInput) {
                return false;
            }
            throw new EOFException();
        }
        System.arraycopy(source, (int) position, target, offset, length);
        return true;
    }
}
