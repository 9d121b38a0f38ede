/*
 * Serves two hosts, chosen by constructor. The activity form reacts only to onAvailable, and the
 * VPN form (kind 1) reacts only to capability changes and losses. Both VPN callbacks reduce the
 * network to a type with typeOf and pass it to onNetworkType, which writes it into the service and
 * restarts the VPN only when the type really changed.
 */
package receivers;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import ads.AdManager;
import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import unnamed.AppLog;
import prefs.PreferenceStore;

/**
 * Network changes, for two hosts.
 * The main screen: when a validated network comes back, an in-list ad that failed to load is
 * loaded again.
 * The VPN service (kind 1): keeps service.networkType (1 Wi-Fi, 2 mobile, -1 none) and, while
 * the VPN is on, waiting for a network or connecting, sets the VPN up again when the type
 * changes, so per-network rules and the no-network suspension follow the network.
 */
public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public static final int KIND_VPN = 1;

    public final int kind;
    public final MainActivity activity;
    public final XVpnService service;

    public NetworkChangeCallback(MainActivity activity) {
        this.kind = 0;
        this.activity = activity;
        this.service = null;
    }

    public NetworkChangeCallback(int kind, XVpnService service) {
        this.kind = kind;
        this.activity = null;
        this.service = service;
    }

    /**
     * Cellular is checked first, so a network reporting both cellular and Wi-Fi transports counts
     * as 2. Ethernet counts as Wi-Fi (1), and null capabilities or any other transport give -1.
     */
    static int typeOf(NetworkCapabilities caps) {
        if (caps == null) {
            return -1;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 1;
        }
        return -1;
    }

    private void onNetworkType(int type) {
        if (service == null) {
            return;
        }
        int old = service.networkType;
        // Capability callbacks repeat for the same network, so an unchanged type returns here and
        // the VPN is not set up again for nothing.
        if (old == type) {
            return;
        }
        service.networkType = type;
        // Missing prefs are read as VPN_OFF, so no restart happens.
        int state = service.prefs != null ? service.prefs.getVpnState(PreferenceStore.VPN_OFF) : PreferenceStore.VPN_OFF;
        AppLog.info("NetworkChangeCallback: network " + old + ">" + type + ", state=" + state);
        if (state == PreferenceStore.VPN_ON || state == PreferenceStore.VPN_INTERFACE_DOWN || state == PreferenceStore.VPN_CONNECTING) {
            XVpnService.startVpn(service, false, false, false);
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        if (kind == KIND_VPN) {
            onNetworkType(typeOf(caps));
        }
    }

    @Override
    public void onLost(Network network) {
        if (kind == KIND_VPN && service != null) {
            ConnectivityManager cm = (ConnectivityManager) service.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // The type comes from the network still active, not the lost one, because another
            // network may already carry traffic. With no connectivity manager or no active
            // network, the type becomes -1.
            Network active = cm != null ? cm.getActiveNetwork() : null;
            onNetworkType(active == null ? -1 : typeOf(cm.getNetworkCapabilities(active)));
        }
    }

    @Override
    public void onAvailable(Network network) {
        if (kind != KIND_VPN && activity != null) {
            final MainActivity host = activity;
            // Posted to the UI thread because the ad state and its reload belong to the activity's
            // views. A finishing activity, or an ad not in the failed state, is left alone.
            host.runOnUiThread(() -> {
                AdManager ads = host.listBannerAds;
                if (!host.isFinishing() && ads != null && ads.state == AdManager.STATE_FAILED) {
                    ads.reload(false);
                }
            });
        }
    }
}
