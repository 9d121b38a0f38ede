// Stand-in for Google Mobile Ads SignalException: a signal could not be appended.
package unnamed;

public class SignalException extends Exception {
    public SignalException(String message) {
        super(message);
    }
}
