// Stand-in for Google Mobile Ads EmptyByteData: protobuf ByteString.EMPTY.
package unnamed;

public class EmptyByteData extends ByteData {
    public EmptyByteData() {
        super(new byte[0]);
    }
}
