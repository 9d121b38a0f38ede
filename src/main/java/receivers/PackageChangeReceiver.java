/*
 * Handles the broadcasts XVpnService registers it for. Package changes go to
 * AppUtils.handlePackageIntent unless XReceiver is already initialized, and a locale change
 * rebuilds the status notification while the VPN is not off. Every failure is caught and logged,
 * so onReceive never throws into its caller.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.soldavo.android.netblocker.common.XReceiver;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import unnamed.AppLog;
import unnamed.AppUtils;
import prefs.PreferenceStore;

/**
 * Receivers, by kind. Kind 1 is registered by XVpnService:
 * package added / removed / changed keeps the apps table in step (unless the app's own XReceiver
 * is registered in this process and already does it); the table change then reaches the
 * service's apps observer, which reloads the VPN. A locale change rebuilds the status
 * notification in the new language.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    public final int kind;
    public final XVpnService service;

    public PackageChangeReceiver(int kind, XVpnService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A null intent, or an intent without an action, is ignored.
        if (action == null) {
            return;
        }
        AppLog.i("XVpnService: onReceive: " + action);
        try {
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REMOVED:
                case Intent.ACTION_PACKAGE_CHANGED:
                    // Skipped when XReceiver.initialized is set, so the same package change is not
                    // applied to the table twice.
                    if (!XReceiver.initialized) {
                        AppUtils.handlePackageIntent(context, intent, null, null, null);
                    }
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    if (service.prefs.getVpnState(PreferenceStore.VPN_OFF) != PreferenceStore.VPN_OFF) {
                        // The notification is reset before the update so it is rebuilt with
                        // strings in the new locale, using the service's current byte count and
                        // connection start.
                        service.profileStore.resetNotification();
                        service.profileStore.updateNotification(service, service.prefs,
                                AppUtils.formatBytes(service, service.reducedBytes), service.connectedSince, true);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.w("XVpnService: onReceive: " + action + ": " + e);
        }
    }
}
