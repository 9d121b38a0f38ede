/*
 * Runs one of two UnblockActivity steps, chosen by kind. Both read and write the activity's fields
 * directly. Kind 1 stores the new connection on the activity before binding, so the field is set
 * even when bindService returns false or throws.
 */
package tasks;

import android.content.Intent;

import base.VpnServiceBinder.VpnServiceConnection;
import dev.soldavo.android.netblocker.appmonitor.UnblockActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import unnamed.AppLog;

/**
 * UnblockActivity steps posted on its handler, by kind.
 * 0: end the screen. While an interstitial is on screen the screen waits for its dismissal
 *    (the ad listener finishes it); otherwise it finishes now.
 * 1: after onCreate, bind to a running XVpnService (flags 0: binding must not create the
 *    service, which would start connecting) and show the choices.
 */
public final class ActivityTask implements Runnable {
    public final UnblockActivity activity;
    public final int kind;

    public ActivityTask(UnblockActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Only adState 2 on a screen that is not already finishing returns without finishing.
            // Every other state falls through to finish().
            if (activity.adState == 2 && !activity.isFinishing()) {
                AppLog.d("UnblockActivity: end: waiting for the ad");
                return;
            }
            activity.finish();
        } else if (kind == 1) {
            try {
                activity.serviceConnection = new VpnServiceConnection(activity);
                // False means no running service was bound; the choices are still shown below.
                boolean bound = activity.bindService(new Intent(activity, XVpnService.class), activity.serviceConnection, 0);
                AppLog.d("UnblockActivity: bindService: " + bound);
            } catch (Exception e) {
                AppLog.w("UnblockActivity: bindService: " + e);
            }
            // Reached whether binding succeeded, failed or threw, so the progress view is always
            // hidden.
            activity.showProgress(false);
        }
    }
}
