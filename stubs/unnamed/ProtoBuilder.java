// Stand-in for Google Mobile Ads ProtoBuilder: protobuf-lite GeneratedMessageLite.Builder.
package unnamed;

public class ProtoBuilder {
    public Object instance;

    public ProtoBuilder(Object instance) {
        this.instance = instance;
    }

    public void ensureMutable() {
    }

    public Object build() {
        return instance;
    }
}
