/*
 * Merges change notifications for the VPN service. Each onChange cancels any pending reload and
 * schedules a new one 500 ms later on the handler, so a burst of changes triggers one reload after
 * the last of them. The reload restarts the VPN through XVpnService.startVpn only when the stored
 * state is on or connecting.
 */
package observers;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import dev.soldavo.android.netblocker.vpn.XVpnService;

import unnamed.AppLog;
import prefs.PreferenceStore;

/**
 * Observers, by kind. Kind 1 watches the apps table for XVpnService: a change to the
 * block rules (an app added, removed, re-blocked, over its limit...) reloads the running VPN.
 * Changes that arrive close together are merged into one reload.
 */
public class UsageContentObserver extends ContentObserver {
    private static final long RELOAD_DELAY_MS = 500;

    public final XVpnService service;
    public final Handler handler;
    public final int kind;
    /**
     * One Runnable instance is kept so that removeCallbacks matches the reload posted earlier; a
     * fresh method reference each time would never be cancelled.
     */
    private final Runnable reload = this::reload;

    public UsageContentObserver(XVpnService service, Handler handler, int kind) {
        super(handler);
        this.service = service;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        AppLog.d("XVpnService: onChange: " + uri);
        handler.removeCallbacks(reload);
        handler.postDelayed(reload, RELOAD_DELAY_MS);
    }

    private void reload() {
        // Without prefs the state cannot be read, so nothing is reloaded.
        if (service.prefs == null) {
            return;
        }
        int state = service.prefs.getVpnState(PreferenceStore.VPN_OFF);
        // Only a running (or starting) VPN follows the rules; a suspended one reloads when the
        // network returns.
        if (state == PreferenceStore.VPN_ON || state == PreferenceStore.VPN_CONNECTING) {
            AppLog.i("XVpnService: apps changed: reload vpn");
            XVpnService.startVpn(service, false, false, false);
        }
    }
}
