/*
 * Drives SettingsActivity through Robolectric. open builds the activity with optional extras such
 * as caller_id or feature_product_id. Rows are clicked and their effects are read from
 * PreferenceStore, from the activities and services that were started, and from toast windows.
 * trial writes the two trial preferences, the total length and the deadline in elapsed-realtime
 * ms, so a test can place the free trial inside or past its end before the screen reads it.
 */
package dev.soldavo.android.netblocker.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.view.WindowManagerGlobal;
import java.util.List;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app, false);

    private ActivityController<SettingsActivity> open(Intent extras) {
        Intent intent = new Intent(app, SettingsActivity.class);
        if (extras != null) intent.putExtras(extras);
        // The extras are merged into the launch intent. setup() runs through resume, and idling
        // runs the work posted during start-up.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The text of the newest toast popup (ToastCompat shows it over a visible screen). */
    public static String toastText() {
        // The window manager's views are read by reflection and scanned from newest to oldest for
        // a toast_text_view. Returns null when no toast window is present.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            TextView t = views.get(i).findViewById(R.id.toast_text_view);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    private void trial(long remainingMs, long totalMs) {
        prefs.putString("free_trial_period_total", Long.toString(totalMs));
        // The deadline is relative to the current elapsed time, so a negative remainingMs puts it
        // in the past.
        prefs.putString("free_trial_expired_time_since_boot", Long.toString(SystemClock.elapsedRealtime() + remainingMs));
    }

    /** Opened from the menu / widget with caller_id, the rows do what they say, back sets the result. */
    @Test
    public void opensAtCallerRowAndRowsStoreTheirResults() {
        SettingsActivity act = open(new Intent().putExtra("caller_id", 5)).get();
        // caller_id 5 opens the screen scrolled down to a row, so scrollY is above 0.
        assertTrue(act.scrollView.getScrollY() > 0);

        act.findViewById(R.id.display_mode_layout).performClick();
        // Choosing item 1 in the display mode dialog stores display_mode 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, prefs.getInt("display_mode"));

        act.findViewById(R.id.ignore_battery_optimization_layout).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(act).getNextStartedActivity().getAction());

        boolean ads = prefs.isAdsShown();
        act.findViewById(R.id.show_ads_layout).performClick();
        // The ads row flips both the preference and its switch.
        assertEquals(!ads, prefs.isAdsShown());
        assertEquals(!ads, ((Switch) act.findViewById(R.id.show_ads_switch)).isChecked());

        // Long-clicking the purchase tile reveals the hidden option row.
        act.findViewById(R.id.purchase_tile).performLongClick();
        assertTrue(act.findViewById(R.id.hidden_option_layout).isShown());

        act.findViewById(R.id.settings_back_btn).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // Back finishes the activity with RESULT_OK and data_changed set to true after the changes
        // above.
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("data_changed", false));
    }

    /** A paid row offers buy / free trial when neither applies, and switches on during the trial. */
    @Test
    public void paidRowNeedsTrialOrPurchase() {
        SettingsActivity act = open(null).get();
        // With no trial and no purchase, the click leaves the option off and shows
        // purchaseConfirmDialog instead.
        act.findViewById(R.id.auto_block_new_apps_layout).performClick();
        assertFalse(prefs.isAutoBlockNewApps());
        AlertDialog confirm = act.purchaseConfirmDialog;
        assertTrue(confirm.isShowing());

        confirm.dismiss();
        // With one hour left of a one-day trial, the same click turns the option on at once.
        trial(3_600_000L, 86_400_000L);
        act.findViewById(R.id.auto_block_new_apps_layout).performClick();
        assertTrue(prefs.isAutoBlockNewApps());
        assertTrue(((Switch) act.findViewById(R.id.auto_block_new_apps_switch)).isChecked());
        // Profiles and app groups have no switch: inside the trial their rows offer no purchase.
        act.findViewById(R.id.profiles_layout).performClick();
        act.findViewById(R.id.create_group_layout).performClick();
        assertFalse(act.purchaseConfirmDialog.isShowing());
    }

    /** Dark recreates the screen with the night resources, Light brings the day ones back; the screen closes cleanly. */
    @Test
    public void displayModeAppliesNightResourcesAndTheScreenCloses() {
        ActivityController<SettingsActivity> c = open(null);
        c.get().findViewById(R.id.display_mode_layout).performClick();
        // Choosing item 1 recreates the activity, so c.get() returns the new instance. That
        // instance has the night ui mode and the night background color.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity dark = c.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(0xFF121212, dark.getColor(R.color.background));

        dark.findViewById(R.id.display_mode_layout).performClick();
        // Choosing item 0 brings the day configuration back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, c.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        c.get().findViewById(R.id.settings_back_btn).performClick();
        // The rest of the lifecycle is run to show that the screen closes without an exception.
        c.pause().stop().destroy();
    }

    /** The trial countdown, the tamper reset, and expiry turning unpaid features off and reconnecting the VPN. */
    @Test
    public void trialCountdownAndExpiry() {
        trial(90 * 60_000L, 2 * 86_400_000L);
        ActivityController<SettingsActivity> c = open(null);
        SettingsActivity act = c.get();
        String left = ((TextView) act.findViewById(R.id.free_trial_time_tv)).getText().toString();
        // 90 minutes left rounds down to one whole hour in the label, and the hint shows the trial
        // text.
        assertTrue(left, left.startsWith(act.getString(R.string.pd_hour_left, 1L)));
        assertEquals(act.getString(R.string.free_trial), ((TextView) act.findViewById(R.id.auto_block_new_apps_hint)).getText().toString());

        // remaining > total: both deadlines are reset to now + total
        trial(10 * 86_400_000L, 86_400_000L);
        // Pausing and resuming makes the screen read the trial again. A remaining time of ten days
        // is more than the one-day total, so the deadline becomes now plus one day.
        c.pause().resume();
        // The clock moves only when the looper is advanced, so the reset deadline can be compared
        // exactly.
        assertEquals(SystemClock.elapsedRealtime() + 86_400_000L, prefs.getLong("free_trial_expired_time_since_boot"));

        // expiry with features on and the VPN running
        prefs.setAutoBlockNewApps(true);
        prefs.setBlockSchedulerEnabled(true);
        prefs.setViewBlockedDataUsage(true);
        prefs.setVpnState(1);
        // A deadline one second in the past ends the trial at the next resume. Earlier service
        // starts are cleared first, so the next service read comes from the expiry.
        trial(-1000L, 86_400_000L);
        shadowOf(app).clearStartedServices();
        c.pause().resume();
        // At expiry the total is set to 0, all three features are switched off, and the hint
        // changes to the paid-feature text. The running VPN is then started again with
        // action_start_vpn.
        assertEquals(0L, prefs.getLong("free_trial_period_total"));
        assertFalse(prefs.isAutoBlockNewApps());
        assertFalse(prefs.isBlockSchedulerEnabled());
        assertFalse(prefs.isViewBlockedDataUsage());
        assertEquals(act.getString(R.string.paid_feature), ((TextView) act.findViewById(R.id.auto_block_new_apps_hint)).getText().toString());
        Intent vpn = shadowOf(app).getNextStartedService();
        assertEquals(XVpnService.class.getName(), vpn.getComponent().getClassName());
        assertEquals("action_start_vpn", vpn.getAction());
    }

    /** Buying from the confirm dialog or the widget's product extra ends at billing's "not bought". */
    @Test
    public void purchaseFlowEndsAtNotBought() throws Exception {
        SettingsActivity act = open(null).get();
        // Without a trial, the toggle shows the confirm dialog, and OK starts a purchase. Two
        // seconds later billing has answered that the product is not available, and neither the
        // paid flag nor the enabled flag is set.
        act.findViewById(R.id.block_scheduler_toggle).performClick();
        act.purchaseConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(act.getString(R.string.billing_product_not_available), toastText());
        assertFalse(prefs.isBlockSchedulerPaid());
        assertFalse(prefs.isBlockSchedulerEnabled());

        // Three more seconds let the first toast disappear, so the next toast can be told apart
        // from it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(toastText());
        // the widget's extra: the purchase waits on its own thread until billing has answered
        open(new Intent().putExtra("feature_product_id", "feature_profiles").putExtra("feature_name", "Profiles"));
        // Polls up to 20 times at 100 ms intervals, idling the main looper each time so the
        // purchase thread's toast can be posted.
        for (int i = 0; i < 20 && toastText() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(act.getString(R.string.billing_product_not_available), toastText());
        assertFalse(prefs.isProfilesPaid());
    }
}
