// Stand-in for the Google Mobile Ads validator bridge: sends messages over its channel (here to nowhere).
package unnamed;

import java.util.Map;

public class ValidatorBridge {
    public final Channel channel = new Channel();

    public static class Channel {
        public void sendMessage(Map message) {
        }
    }
}
