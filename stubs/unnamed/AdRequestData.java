// Stand-in for Google Mobile Ads AdRequestParcel: the request data of a query-info request.
package unnamed;

import android.os.Bundle;

import java.util.List;

public class AdRequestData {
    public final int versionCode;
    public final Bundle extras;
    public final Bundle networkExtras;
    public final Bundle customTargeting;
    public final int httpTimeoutMillis;
    public final long requestTimeMillis;

    public AdRequestData(int versionCode, long birthday, Bundle extras, int gender, List keywords,
            boolean isTestDevice, int tagForChildDirected, boolean manualImpressions, String publisherProvidedId,
            Object searchAdRequest, Object location, String contentUrl, Bundle networkExtras, Bundle customTargeting,
            List categoryExclusions, String requestAgent, String requestPackage, boolean isDesignedForFamilies,
            Object adInfo, int tagForUnderAgeOfConsent, String maxAdContentRating, List neighboringContentUrls,
            int httpTimeoutMillis, String adString, int consentStatus, long requestTimeMillis,
            long requestId, int requestSource) {
        // AdRequestParcel keeps every argument; this stub keeps only these six and drops the rest.
        this.versionCode = versionCode;
        this.extras = extras;
        this.networkExtras = networkExtras;
        this.customTargeting = customTargeting;
        this.httpTimeoutMillis = httpTimeoutMillis;
        this.requestTimeMillis = requestTimeMillis;
    }
}
