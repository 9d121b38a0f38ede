// Stand-in for Google Mobile Ads WebViewEvent: an AFMA event for the publisher web view.
package unnamed;

public class WebViewEvent {
    public final String type;
    public long time;
    public String reason;

    public WebViewEvent(String type) {
        this.type = type;
    }

    public String serialize() {
        return "{\"type\":\"" + type + "\",\"time\":" + time + ",\"reason\":\"" + reason + "\"}";
    }
}
