// Stand-in for Play Billing's billing-result log message (protobuf-lite): response code and debug message.
package unnamed;

public class ResultInfo {
    public int responseCode;
    public String debugMessage;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new ResultInfo());
    }

    public static void setResponseCode(ResultInfo info, int responseCode) {
        info.responseCode = responseCode;
    }

    public static void setDebugMessage(ResultInfo info, String debugMessage) {
        info.debugMessage = debugMessage;
    }
}
