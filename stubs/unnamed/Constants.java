// Stand-in for Play Billing Constants: BillingResults (the error result of a timed-out call).
package unnamed;

public final class Constants {
    /** The service-timeout result; null in the stand-in, which never reaches that path. */
    public static ResultCode error;

    private Constants() {
    }
}
