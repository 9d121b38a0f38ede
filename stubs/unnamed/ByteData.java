// Stand-in for Google Mobile Ads ByteData: protobuf ByteString.
package unnamed;

public class ByteData {
    public static final EmptyByteData EMPTY = new EmptyByteData();
    public final byte[] bytes;

    public ByteData(byte[] bytes) {
        this.bytes = bytes;
    }
}
