// Stand-in for Google Mobile Ads SignalException: zzavj (signal append failed).
package unnamed;

public class SignalException extends Exception {
    public SignalException(String message) {
        super(message);
    }
}
