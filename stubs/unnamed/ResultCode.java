// Stand-in for Play Billing BillingResult: response code and debug message (also named BillingResponse in DispatchWrapper).
package unnamed;

public class ResultCode {
    public int responseCode;
    public String debugMessage = "";

    public ResultCode() {
    }

    public ResultCode(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
