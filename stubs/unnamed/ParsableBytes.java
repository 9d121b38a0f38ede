// Stand-in for ExoPlayer ParsableByteArray: the app parses no media, so it holds no bytes and reads none.
package unnamed;

public class ParsableBytes {
    public byte[] data;
    public int position;
    public int limit;

    public void reset(int limit) {
    }

    public void resetWith(int limit, byte[] data) {
    }

    public int bytesLeft() {
        // Always 0 here, whereas ExoPlayer gives limit minus position.
        return 0;
    }

    public void setPosition(int position) {
    }

    public void skip(int count) {
    }

    public int readUnsignedByte() {
        return 0;
    }

    public int readUnsignedShort() {
        return 0;
    }
}
