/*
 * Robolectric tests that drive XVpnService through the same intents the app sends. Each test
 * starts or stops the service with startVpn or sendStopVpn, and deliver replays that intent on one
 * controller. Assertions then read the state in PreferenceStore, the packages the shadow builder
 * routed, and the notifications. setUp gives VPN consent and empties the routed list before every
 * test. The states seen here are 1 after a set-up that routes, 2 after a stop, a refusal or a
 * revoke, and 3 while no network is active.
 */
package dev.soldavo.android.netblocker.vpn;

import static dev.soldavo.android.netblocker.vpn.VpnTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Messenger;

import java.net.InetAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import dev.soldavo.android.netblocker.MainActivity;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class XVpnServiceTest {
    PreferenceStore prefs;

    @Before
    public void setUp() {
        prefs = new PreferenceStore(app());
        consentGiven();
    }

    @Test
    public void startAndStopIntentsSetStateAndNotification() {
        app("com.example.blocked", 1, 1, 1);
        app("com.example.free", 0, 0, 0);
        assertTrue(XVpnService.startVpn(app(), false, true, false));
        ServiceController<XVpnService> c = deliver(null);
        assertEquals(1, prefs.getVpnState(-1));
        // Only the row with use_vpn 1 is routed; the all-zero app stays outside the VPN.
        assertEquals(asList("com.example.blocked"), ShadowVpnBuilder.allowed);
        // num_of_blocked_apps holds the count of routed apps, here 1.
        assertEquals(1, prefs.getInt("num_of_blocked_apps"));
        assertEquals("Firewall is on", title(shadowOf(c.get()).getLastForegroundNotification()));

        XVpnService.sendStopVpn(app(), "test", false);
        // The same controller is reused, so the running service handles the stop.
        deliver(c);
        assertEquals(2, prefs.getVpnState(-1));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // After the stop, the off notice is posted under id 5 through NotificationManager rather
        // than as a foreground notification.
        Notification off = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Firewall is off", title(off));
        Intent open = shadowOf(off.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_start_vpn", open.getAction());
    }

    /** "View blocked data usage" turns the blocked-bytes count (updater and notification text) on and off. */
    @Test
    public void blockedDataCountFollowsTheSettingsSwitch() {
        // The total is one day, and the end lies one hour past the current boot clock, so the
        // trial is still running.
        prefs.putString("free_trial_period_total", "86400000");
        prefs.putString("free_trial_expired_time_since_boot", Long.toString(android.os.SystemClock.elapsedRealtime() + 3_600_000L));
        app("com.example.blocked", 1, 1, 1);
        XVpnService.startVpn(app(), false, false, false);
        ServiceController<XVpnService> c = deliver(null);
        // Blocked-data viewing is off by default here, so no updater thread runs and the
        // notification carries no text.
        assertNull(c.get().updaterThread);
        assertNull(shadowOf(c.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));

        dev.soldavo.android.netblocker.setting.SettingsActivity settings =
                Robolectric.buildActivity(dev.soldavo.android.netblocker.setting.SettingsActivity.class).setup().get();
        // Drops earlier service intents so the next deliver replays the one the settings click
        // sends.
        shadowOf(app()).clearStartedServices();
        settings.findViewById(dev.soldavo.android.netblocker.R.id.view_blocked_data_usage_layout).performClick();
        assertTrue(prefs.isViewBlockedDataUsage());
        // The click only queues an intent; the service changes once deliver hands it over.
        deliver(c);
        assertNotNull(c.get().updaterThread);
        // The updater reads the shadow's empty interface file, so the count stays at zero bytes.
        assertEquals("Blocked: " + unnamed.AppUtils.formatBytes(app(), 0),
                shadowOf(c.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRemovedBlockedAppLeavesTheRunningVpn() {
        app("com.example.blocked", 1, 1, 1);
        // Installed without the internet permission. The set-up routes it only when no app is
        // blocked.
        install("com.android.vpndialogs", false);
        XVpnService.startVpn(app(), false, false, false);
        ServiceController<XVpnService> c = deliver(null);
        assertEquals(asList("com.example.blocked"), ShadowVpnBuilder.allowed);
        // The service's own package receiver keeps the table (no XReceiver registered in this process).
        dev.soldavo.android.netblocker.common.XReceiver.initialized = false;
        shadowOf(app().getPackageManager()).deletePackage("com.example.blocked");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.blocked"));
        // Same uid formula as VpnTestSupport.install, so the broadcast names the uid of the row
        // that app inserted.
        removed.putExtra(Intent.EXTRA_UID, 10100 + ("com.example.blocked".hashCode() & 0xff));
        app().sendBroadcast(removed);
        // Runs one second of main-looper time so the broadcast is received and whatever it posts
        // runs first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowVpnBuilder.allowed.clear();
        // Replays the service intent queued after the removal. Only the app without internet is
        // routed, so the removed app's row no longer counts.
        deliver(c);
        assertEquals(asList("com.android.vpndialogs"), ShadowVpnBuilder.allowed);
    }

    @Test
    public void routesTheBlockedAppsOfTheNetworkTypeOrTheFallback() {
        // Each app is blocked in exactly one column, so the routed list shows which column the
        // set-up read.
        app("com.example.all", 1, 0, 0);
        app("com.example.wifi", 0, 1, 0);
        app("com.example.mobile", 0, 0, 1);
        XVpnService.startVpn(app(), false, false, false);
        ServiceController<XVpnService> c = deliver(null);
        // Without per-network mode, only use_vpn decides.
        assertEquals(asList("com.example.all"), ShadowVpnBuilder.allowed);

        // Per network type (bought): the network callback sets the VPN up again for each network.
        prefs.setPurchased(billing.FeatureCatalog.productIds.get(billing.FeatureCatalog.BLOCK_PER_NETWORK_TYPE), true);
        prefs.setBlockPerNetworkType(true);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // For each transport, every registered callback sees a network that has only that
        // transport. The network ids are transport + 1, so they differ per round.
        for (int transport : new int[]{NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transport);
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
                cb.onCapabilitiesChanged(ShadowNetwork.newInstance(transport + 1), caps);
            }
            // Cleared each round so the assertion sees only this set-up's packages.
            ShadowVpnBuilder.allowed.clear();
            deliver(c);
            // In this mode, wifi routes the blocked_wifi app and cellular the blocked_mobile app,
            // and use_vpn alone no longer routes an app.
            assertEquals(asList(transport == NetworkCapabilities.TRANSPORT_WIFI ? "com.example.wifi" : "com.example.mobile"),
                    ShadowVpnBuilder.allowed);
        }

        // Nothing blocked: an app without internet access stands in, and counts as none.
        prefs.setBlockPerNetworkType(false);
        // A null selection deletes every row, so no app is blocked.
        app().getContentResolver().delete(data.NetworkUsageProvider.APPS_URI, null, null);
        install("com.android.vpndialogs", false);
        ShadowVpnBuilder.allowed.clear();
        XVpnService.startVpn(app(), false, false, false);
        deliver(c);
        assertEquals(asList("com.android.vpndialogs"), ShadowVpnBuilder.allowed);
        // The app without internet is routed, yet the blocked count is 0 and the state is still 1.
        assertEquals(0, prefs.getInt("num_of_blocked_apps"));
        assertEquals(1, prefs.getVpnState(-1));
    }

    @Test
    public void stateFollowsConsentNetworkRevokeAndTheTrial() {
        app("com.example.blocked", 1, 0, 1);
        // No consent: the service stops and opens the main screen to ask for it.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        XVpnService.startVpn(app(), false, false, false);
        ServiceController<XVpnService> c = deliver(null);
        assertEquals(2, prefs.getVpnState(-1));
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals("action_start_vpn", main.getAction());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // No network: the service waits (3) with its notification.
        consentGiven();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network the service waits instead of building the interface; the saved
        // info is restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        XVpnService.startVpn(app(), false, false, false);
        deliver(c);
        assertEquals(3, prefs.getVpnState(-1));
        assertEquals("Firewall is waiting for a network", title(shadowOf(c.get()).getLastForegroundNotification()));
        // No builder call happens while waiting.
        assertTrue(ShadowVpnBuilder.allowed.isEmpty());

        // An expired trial turns the unpaid per-network mode off before the set-up: network 0 rules.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        prefs.setBlockPerNetworkType(true);
        // Set directly on the service field, not through a network callback.
        c.get().networkType = 1;
        prefs.putString("free_trial_period_total", "604800000");
        // An end time of 1 ms after boot is already past, so this seven-day trial has expired.
        prefs.putString("free_trial_expired_time_since_boot", "1");
        XVpnService.startVpn(app(), false, false, false);
        deliver(c);
        assertFalse(prefs.isBlockPerNetworkType());
        assertEquals(asList("com.example.blocked"), ShadowVpnBuilder.allowed);
        assertEquals(1, prefs.getVpnState(-1));

        // Another VPN takes over.
        c.get().onRevoke();
        assertEquals(2, prefs.getVpnState(-1));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void boundMainScreenIsToldWhenAnAdHostIsKeptOutOfTheVpn() throws Exception {
        // Play services blocked on every column, the case in which ad hosts get excluded.
        app("com.google.android.gms", 1, 1, 1);
        XVpnService.startVpn(app(), false, false, false);
        ServiceController<XVpnService> c = deliver(null);
        // The service runs: Android hands its Messenger binder to the screen that binds it.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), XVpnService.class),
                c.get().onBind(new Intent(Messenger.class.getName())));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the handler thread lets the service take in the screen's registration, giving
        // exactly one client.
        shadowOf(c.get().handlerThread.getLooper()).idle();
        assertEquals(1, c.get().clients.size());
        assertTrue(a.nativeAdLoader.allowed);
        shadowOf(app()).clearStartedServices();

        // Play services are blocked: the resolved ad host (a documentation address) is excluded.
        c.get().admobHosts = new ArrayList<>(asList(InetAddress.getByName("192.0.2.7")));
        XVpnService.startVpn(app(), false, false, false);
        deliver(c);
        assertEquals(1, prefs.getVpnState(-1));
        // The set-up told its bound client, and the screen's ad loader is now off.
        assertFalse(a.nativeAdLoader.allowed);
    }
}
