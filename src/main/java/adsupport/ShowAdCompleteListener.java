/*
 * A single-method callback that does nothing but log under the shared ads tag.
 */
package adsupport;

import unnamed.AppLog;

/** Told when an app-open ad has been dismissed or could not be shown. */
public class ShowAdCompleteListener {
    public void onShowAdComplete() {
        AppLog.d(AdsConstants.TAG + "onShowAdComplete");
    }
}
