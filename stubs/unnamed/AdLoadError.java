// Stand-in for Google Mobile Ads AdLoadError: a load error (message + code).
package unnamed;

public class AdLoadError {
    public final String message;
    public final int code;

    public AdLoadError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
