/*
 * Drives the quick-settings tile service against XVpnService, using ShadowVpnBuilder and the
 * VpnTestSupport helpers. setUp gives VPN consent and stores one app blocked on all three flags. A
 * click is followed by deliver, which passes the started VPN intent to the service, and the VPN
 * state is then read from PreferenceStore. state calls onStartListening before it reads the tile,
 * so each read reflects the preferences at that moment.
 */
package dev.soldavo.android.netblocker.quicksetting;

import static dev.soldavo.android.netblocker.vpn.VpnTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.service.quicksettings.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import billing.FeatureCatalog;
import dev.soldavo.android.netblocker.vpn.ShadowVpnBuilder;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class XTileServiceTest {
    PreferenceStore prefs;
    XTileService tile;

    @Before
    public void setUp() {
        prefs = new PreferenceStore(app());
        consentGiven();
        app("com.example.blocked", 1, 1, 1);
        tile = Robolectric.buildService(XTileService.class).create().get();
    }

    int state() {
        tile.onStartListening();
        return tile.getQsTile().getState();
    }

    @Test
    public void tileClickTurnsTheFirewallOnAndOff() {
        // Not bought: the tile is off and unavailable.
        assertEquals(Tile.STATE_UNAVAILABLE, state());
        prefs.setPurchased(FeatureCatalog.productIds.get(FeatureCatalog.QUICK_SETTINGS), true);
        prefs.setQuickSettingsEnabled(true);
        // Once the feature is bought and enabled, the tile becomes available but stays inactive
        // until a click.
        assertEquals(Tile.STATE_INACTIVE, state());

        tile.onClick();
        ServiceController<XVpnService> c = deliver(null);
        assertEquals(1, prefs.getVpnState(-1));
        // The first click sets the VPN state to 1 and passes only the blocked package to the
        // builder.
        assertEquals(asList("com.example.blocked"), ShadowVpnBuilder.allowed);
        assertEquals(Tile.STATE_ACTIVE, state());

        // The second click is delivered to the same controller and takes the state to 2.
        tile.onClick();
        deliver(c);
        assertEquals(2, prefs.getVpnState(-1));
        assertEquals(Tile.STATE_INACTIVE, state());
    }

    @Test
    public void lockedClickRunsOnUnlockAndAnExpiredTrialDisablesTheTile() {
        // Enabled during the trial, which then ends unpaid: the next VPN start turns the tile off.
        prefs.putString("free_trial_period_total", "604800000");
        // A deadline of Long.MAX_VALUE keeps the trial running, so the tile can be enabled without
        // a purchase.
        prefs.putString("free_trial_expired_time_since_boot", String.valueOf(Long.MAX_VALUE));
        prefs.setQuickSettingsEnabled(true);
        assertEquals(Tile.STATE_INACTIVE, state());
        // The click is made while the device is locked, and the VPN still ends up at state 1.
        shadowOf(tile).setLocked(true);
        tile.onClick();
        ServiceController<XVpnService> c = deliver(null);
        assertEquals(1, prefs.getVpnState(-1));

        // A deadline of "1" lies before the current elapsed time, so the trial has ended. The next
        // startVpn then turns quick settings off, and the tile becomes unavailable.
        prefs.putString("free_trial_expired_time_since_boot", "1");
        XVpnService.startVpn(app(), false, false, false);
        deliver(c);
        assertFalse(prefs.isQuickSettingsEnabled());
        assertEquals(Tile.STATE_UNAVAILABLE, state());
    }
}
