/*
 * AppOps watcher held by XVpnService. It reacts only to the usage-stats op for this app's own
 * package and, when the stored VPN state is on, restarts the VPN through startVpn.
 */
package appops;

import android.app.AppOpsManager;

import dev.soldavo.android.netblocker.vpn.XVpnService;

import unnamed.AppLog;
import prefs.PreferenceStore;

/**
 * App-op listeners, by kind. Kind 2: usage access of this app was granted or taken away
 * while the VPN runs; the VPN is reloaded so the app monitor and the data-limit watcher start or
 * stop accordingly.
 */
public class UsageAccessListener implements AppOpsManager.OnOpChangedListener {
    public final XVpnService service;
    public final int kind;

    public UsageAccessListener(XVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        if (!AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op) || !service.getPackageName().equals(packageName)) {
            return;
        }
        AppLog.i("XVpnService: onOpChanged: " + op);
        // A missing store, or any state other than VPN_ON (an absent value reads as VPN_OFF),
        // leaves the VPN alone.
        if (service.prefs != null && service.prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_ON) {
            XVpnService.startVpn(service, false, false, false);
        }
    }
}
