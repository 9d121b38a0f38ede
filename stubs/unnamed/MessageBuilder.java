// Stand-in for protobuf-lite GeneratedMessageLite.Builder (as used by Play Billing's logger): holds the message being built.
package unnamed;

public class MessageBuilder {
    public Object instance;

    public MessageBuilder(Object instance) {
        this.instance = instance;
    }

    /** The stand-in's messages are copied when the builder is made, so there is nothing to copy here. */
    public void copyOnWrite() {
    }

    public Object build() {
        // Returns the very instance that later setters go on changing, whereas protobuf-lite
        // freezes it on build.
        return instance;
    }
}
