// Stand-in for Google Mobile Ads InitializationStatus (helper of the MobileAds stand-in): no ad adapters are present.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
