// Stand-in for Google Mobile Ads AdErrorInfo: AdError (code, message).
package unnamed;

public class AdErrorInfo {
    public final int code;
    public final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The form sent over the binder. */
    public Object toRemote() {
        return this;
    }
}
