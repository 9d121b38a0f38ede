/*
 * Drives the billing screen and the billing job service under Robolectric and checks that neither
 * path ends with anything owned or granted. The screen test clicks a buy button after the start-up
 * work has run and reads the toast and the stored premium flags. The job test starts the service
 * by hand with built job parameters, then runs both the main looper and the service's own handler
 * thread so the work posted there completes.
 */
package dev.soldavo.android.netblocker.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.Looper;
import android.os.PersistableBundle;

import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** The purchase screen's buttons reach billing's "not bought" answer; nothing is bought. */
    @Test
    public void purchaseButtonsEndAtNotBought() {
        BillingActivity act = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Runs the work the screen posted during setup before the click, so the click meets a
        // finished billing set-up.
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.btn_buy_secondary_1).performClick();
        assertEquals(act.getString(R.string.billing_product_not_available), SettingsActivityTest.toastText());
        // The false argument is passed as the test finds it; the store is only read here.
        PreferenceStore prefs = new PreferenceStore(act, false);
        assertFalse(prefs.isPremium());
        assertFalse(prefs.hasActivePurchase());
    }

    /** The consume job runs to its end with nothing owned and finishes without a reschedule. */
    @Test
    public void consumeJobFinishesWithNothingOwned() {
        ServiceController<BillingJobService> c = Robolectric.buildService(BillingJobService.class).create();
        BillingJobService service = c.get();
        PersistableBundle extras = new PersistableBundle();
        // The job reads this count from its extras; 2 is enough to exercise the consume loop.
        extras.putInt("consume_total", 2);
        // No scheduler hands the test its parameters, so they are built by reflection and their
        // extras field set directly.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", extras);
        assertTrue(service.onStartJob(params));
        // The main looper runs first, then the handler thread's looper, which is where
        // billingHandler records that it handled the job.
        ShadowLooper.idleMainLooper();
        shadowOf(service.handlerThread.getLooper()).idle();
        assertTrue(service.billingHandler.handled.get());
        // A false return from onStopJob means the job asks not to be rescheduled.
        assertFalse(service.onStopJob(params));
        c.destroy();
    }
}
