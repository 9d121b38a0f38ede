// Stand-in for ExoPlayer ParsableByteArray: a byte array read through a position up to a limit.
package unnamed;

public class ParsableBytes {
    public byte[] data = ByteArrays.EMPTY;
    public int position;
    public int limit;

    /** Makes sure the array holds at least {@code limit} bytes, and reads from 0 up to it. */
    public void reset(int limit) {
        resetWith(limit, data.length < limit ? new byte[limit] : data);
    }

    public void resetWith(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException();
        }
        this.position = position;
    }

    public void skip(int count) {
        setPosition(position + count);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }
}
