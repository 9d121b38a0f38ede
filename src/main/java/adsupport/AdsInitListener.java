/*
 * Completion callback passed to the Mobile Ads SDK's initialization. It only writes the returned
 * initialization status to the debug log, under the shared ads tag.
 */
package adsupport;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import unnamed.AppLog;

/** Told by MobileAds.initialize when the ads SDK has started; it only logs the status. */
public class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        AppLog.d(AdsConstants.TAG + "initialize: completed: " + status);
    }
}
