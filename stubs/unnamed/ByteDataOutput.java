// Stand-in for Google Mobile Ads ByteDataOutput: protobuf ByteString.Output.
package unnamed;

import java.io.ByteArrayOutputStream;

public class ByteDataOutput extends ByteArrayOutputStream {
    public ByteData toByteData() {
        return new ByteData(toByteArray());
    }
}
