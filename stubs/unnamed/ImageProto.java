// Stand-in for Google Mobile Ads ImageProto: an image message.
package unnamed;

public class ImageProto {
    public ByteData data = ByteData.EMPTY;
    public String mimeType = "";
    public int kind;

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new ImageProto());
    }

    public void setData(ByteData data) {
        this.data = data;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
