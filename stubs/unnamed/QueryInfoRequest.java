// Stand-in for the Google Mobile Ads query-info request parcel (ad format and request data).
package unnamed;

public class QueryInfoRequest {
    public final String adUnitId;
    public final String format;
    public final Object extras;
    public final AdRequestData requestData;

    public QueryInfoRequest(String adUnitId, String format, Object extras, AdRequestData requestData) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.extras = extras;
        this.requestData = requestData;
    }
}
