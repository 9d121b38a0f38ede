/*
 * Checks the main screen's VPN switch from end to end. Setup installs one app, shows that
 * XVpnService is not running, builds MainActivity and lets its startup work finish. The tests
 * drive the switch through clickSwitch, feed the consent result back with receiveResult, and hand
 * start or stop intents to the service through the deliver helper. They then check the stored VPN
 * state, the switch, and the services and activities that were started.
 * ShadowVpnService.setPrepareResult decides whether the system reports that consent is still
 * needed.
 */
package dev.soldavo.android.netblocker;

import static dev.soldavo.android.netblocker.vpn.VpnTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import dev.soldavo.android.netblocker.vpn.ShadowVpnBuilder;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VpnSwitchTest {
    PreferenceStore prefs;
    MainActivity activity;

    @Before
    public void setUp() {
        prefs = new PreferenceStore(app());
        consentGiven();
        app("com.example.blocked", 1, 0, 0);
        // XVpnService is not running: binding to it connects nothing yet.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), XVpnService.class));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Clears the activities started during setup, so clickSwitch reads only the consent
        // request.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Moves the clock forward 300 ms, so delayed posts run as well as the work that is already
     * due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Click on the switch; with consent missing, OK on the app's dialog; returns the consent request. */
    Intent clickSwitch() {
        activity.findViewById(R.id.vpn_switch_layout).performClick();
        idle();
        // If no AlertDialog is showing, the click went on without asking, and null tells the
        // caller that.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            return null;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void switchAsksConsentTurnsTheFirewallOnAndOff() {
        Intent consent = new Intent("android.net.vpn.CONSENT");
        // A non-null prepare result means consent is missing, so the app shows its dialog and then
        // launches this intent.
        ShadowVpnService.setPrepareResult(consent);
        assertSame(consent, clickSwitch());
        // Cleared before the result comes back, so that preparing the VPN now finds consent
        // granted.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        idle();
        // The returned controller is passed to the second deliver call, so the switching-off click
        // reaches the same service.
        ServiceController<XVpnService> c = deliver(null);
        // The default of -1 makes the assert fail when no state is stored. In these tests, 1 is
        // stored once the VPN is on and 2 once it is off.
        assertEquals(1, prefs.getVpnState(-1));
        assertEquals(asList("com.example.blocked"), ShadowVpnBuilder.allowed);
        assertTrue(activity.masterSwitch.isChecked());
        assertFalse(activity.vpnTurningOn);
        assertTrue(activity.findViewById(R.id.vpn_switch_layout).isEnabled());

        // Turning the VPN off shows no dialog, so clickSwitch returns null.
        assertNull(clickSwitch());
        deliver(c);
        assertEquals(2, prefs.getVpnState(-1));
        assertFalse(activity.masterSwitch.isChecked());
        assertTrue(activity.findViewById(R.id.vpn_switch_layout).isEnabled());
    }

    /** A return to the main screen sets the running VPN up again only when a paid flag changed. */
    @Test
    public void returnRestartsTheRunningVpnOnlyWhenAPurchaseChanged() {
        // Stored before the activity is built, so the screen starts with the VPN recorded as
        // running.
        prefs.setVpnState(1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Drops the services started during the first start, so only a start caused by the return
        // would show up.
        shadowOf(app()).clearStartedServices();
        // A full pause, stop, restart, start and resume cycle stands for leaving the screen and
        // coming back to it.
        c.pause().stop().restart().start().resume();
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        // A purchase that billing no longer reports
        prefs.setPurchased(billing.FeatureCatalog.productIds.get(billing.FeatureCatalog.PROFILES), true);
        c.pause().stop().restart().start().resume();
        idle();
        // After the paid flag changes, the same return sends action_start_vpn to set the VPN up
        // again.
        assertEquals("action_start_vpn", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void refusedConsentResetsTheSwitchAndGrantedConsentStartsAtOnce() {
        Intent consent = new Intent("android.net.vpn.CONSENT");
        ShadowVpnService.setPrepareResult(consent);
        // Refused on the system screen.
        shadowOf(activity).receiveResult(clickSwitch(), Activity.RESULT_CANCELED, null);
        idle();
        // With 2 as the default, this also passes when no state is stored at all.
        assertEquals(2, prefs.getVpnState(2));
        assertFalse(activity.masterSwitch.isChecked());
        assertFalse(activity.vpnTurningOn);
        // The app's toast shows up as a popup window, and its text is read from the
        // toast_text_view inside it.
        android.view.View toast = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.can_not_prepare_vpn_ask_to_check_always_on),
                ((android.widget.TextView) toast.findViewById(R.id.toast_text_view)).getText().toString());
        // Cancel on the app's dialog.
        activity.findViewById(R.id.vpn_switch_layout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.masterSwitch.isChecked());
        assertTrue(activity.findViewById(R.id.vpn_switch_layout).isEnabled());
        // Cancelling the dialog starts no service.
        assertNull(shadowOf(app()).getNextStartedService());

        // Consent already held: no dialog, the service is started with prepared_vpn.
        ShadowVpnService.setPrepareResult(null);
        assertNull(clickSwitch());
        // Peek leaves the intent in the queue while its action and the prepared_vpn extra are
        // checked.
        Intent start = shadowOf(app()).peekNextStartedService();
        assertEquals("action_start_vpn", start.getAction());
        assertTrue(start.getBooleanExtra("prepared_vpn", false));
    }
}
