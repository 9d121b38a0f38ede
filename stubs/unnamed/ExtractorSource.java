// Stand-in for ExoPlayer ExtractorInput: the app reads no media input, so nothing is peeked.
package unnamed;

import java.io.IOException;

public class ExtractorSource {
    public long position;
    public long length;

    public ExtractorSource(byte[] source) {
    }

    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        return false;
    }
}
