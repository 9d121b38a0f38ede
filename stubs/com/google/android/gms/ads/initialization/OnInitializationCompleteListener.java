// Stand-in for Google Mobile Ads OnInitializationCompleteListener (helper of the MobileAds stand-in).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
