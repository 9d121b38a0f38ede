// Stand-in for Google Mobile Ads InitializationStatus (helper of the MobileAds stand-in): no ad adapters are present.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
