/*
 * Runs one main-screen VPN or list step, chosen by kind, usually posted to MainActivity's handler.
 * Kind 0 starts the service and arms a 15 s watchdog that resets the switch if the stored state
 * never leaves off. Kind 1 sends the stop and re-enables the controls at once. Kind 2 ends a list
 * refresh, showing the list only when there is something to show.
 */
package unnamed;

import android.view.View;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;

/**
 * Main-screen runnable, by kind. 0: start the VPN once the user consent is there (request 101);
 * a failed start shows a toast and resets the switch. 1: stop the VPN (posted 250 ms after the
 * switch was flipped) and give the controls back. 2: after a list update, stop the refresh
 * indicator and show the list with its scrollbar.
 */
public final class MainRunnable implements Runnable {
    public static final long START_TIMEOUT_MS = 15_000L;

    public final MainActivity activity;
    public final byte kind;

    public MainRunnable(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final MainActivity a = activity;
        switch (kind) {
            case 0:
                AppLog.d("MainActivity: startVpn: userTriggered=" + a.userTriggeredReconnect);
                // If startVpn returns false, the user sees the failure toast and the switch is
                // reset. In that case no watchdog is posted.
                if (!XVpnService.startVpn(a, true, a.userTriggeredReconnect, true)) {
                    ToastCompat.fromText(0, a, a.getString(R.string.failed_to_establish_vpn)).show();
                    a.resetVpnState();
                    return;
                }
                // DataObserver kind 2 gives the controls back once the service stores its state;
                // if the service never gets there, the switch is reset after a while.
                if (a.handler != null) {
                    a.handler.postDelayed(() -> {
                        // The reset happens only if both conditions still hold after the timeout.
                        // For example, if the service stores its on state 3 s in, the check at 15
                        // s finds the state is not off and does nothing. Without a handler there
                        // is no watchdog.
                        if (a.vpnTurningOn && a.prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_OFF) {
                            a.resetVpnState();
                        }
                    }, START_TIMEOUT_MS);
                }
                return;
            case 1:
                XVpnService.sendStopVpn(a, "MainActivity: toggleVpn", false);
                // The controls come back right after the stop request is sent, without waiting for
                // the service to confirm.
                a.setControlsEnabled(true, false);
                return;
            case 2:
                if (a.swipeRefreshLayout != null) {
                    a.swipeRefreshLayout.setRefreshing(false);
                }
                if (a.appListView != null) {
                    // A search with no match keeps the list hidden under the no-result text.
                    if (a.appListAdapter != null && a.appListAdapter.getItemCount() > 0
                            && a.noSearchResultView.getVisibility() != View.VISIBLE) {
                        a.appListView.setVisibility(View.VISIBLE);
                    }
                    // The scrollbar is enabled whenever the list view exists, even when the list
                    // itself stays hidden.
                    a.appListView.setVerticalScrollBarEnabled(true);
                }
                return;
            default:
        }
    }
}
