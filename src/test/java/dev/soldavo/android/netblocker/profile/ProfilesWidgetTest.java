/*
 * Tests the profiles home-screen widget by driving its parts directly. Widget id 7 is bound to
 * XWidgetProvider, two apps and two profiles are seeded, and then the update job, the row factory
 * and the provider's change-profile broadcast are run one at a time. runJob builds JobParameters
 * by reflection, calls XWidgetUpdateService.onStartJob, and reads the views posted for widget 7
 * from the shadow AppWidgetManager, where clicks go through their pending intents. Which buttons
 * show depends on the VPN state, the widget-enabled preference and the PROFILES_WIDGET purchase,
 * all written to PreferenceStore before the job runs.
 */
package dev.soldavo.android.netblocker.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.FeatureCatalog;
import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.appwidget.XWidgetUpdateService;
import dev.soldavo.android.netblocker.appwidget.XWidgetViewsService;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ProfilesWidgetTest {
    private Application app;
    private PreferenceStore prefs;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app, false);
        widgets = AppWidgetManager.getInstance(app);
        // Binding id 7 makes AppWidgetManager report it for XWidgetProvider, which is what gives
        // getViewFor(7) views after a job.
        shadowOf(widgets).bindAppWidgetId(7, new ComponentName(app, XWidgetProvider.class));
        for (int uid : new int[]{10050, 10051}) {
            ContentValues v = new ContentValues();
            v.put("uid", uid);
            v.put("package", "p" + uid);
            // 10050 starts blocked and 10051 does not. With the wifi and mobile defaults at 0,
            // rule(10050) gives "100".
            v.put("use_vpn", uid == 10050 ? 1 : 0);
            app.getContentResolver().insert(NetworkUsageProvider.APPS_URI, v);
        }
        for (String name : new String[]{"Work", "Home"}) {
            ContentValues v = new ContentValues();
            v.put("name", name);
            // Work is inserted first, so it gets _id 1, and it stores 10051. Home stores 10050.
            // Applying Work therefore reverses the starting state of both apps.
            v.put("value", name.equals("Work") ? "10051" : "10050");
            app.getContentResolver().insert(NetworkUsageProvider.PROFILES_URI, v);
        }
    }

    private String rule(int uid) {
        try (Cursor c = app.getContentResolver().query(NetworkUsageProvider.APPS_URI,
                new String[]{"use_vpn", "blocked_wifi", "blocked_mobile"}, "uid=?", new String[]{"" + uid}, null)) {
            c.moveToFirst();
            return c.getInt(0) + "" + c.getInt(1) + c.getInt(2);
        }
    }

    /** Runs the job as JobScheduler does and returns the widget's views. */
    private View runJob(PersistableBundle extras) throws Exception {
        // The constructor is looked up by its exact thirteen-parameter signature. getConstructor
        // finds only a public constructor with exactly these types.
        Constructor<?> ctor = JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                boolean.class, Uri[].class, String[].class, Network.class);
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        // Every int parameter gets 2, which matches the job id that requestUpdate schedules.
        // Booleans get false, the PersistableBundle parameter gets the extras, and everything else
        // is null.
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? (Object) 2 : types[i] == boolean.class ? false
                    : types[i] == PersistableBundle.class ? extras : null;
        }
        // setupService creates the service, and the views are read right after onStartJob returns.
        Robolectric.setupService(XWidgetUpdateService.class).onStartJob((JobParameters) ctor.newInstance(args));
        return shadowOf(widgets).getViewFor(7);
    }

    /**
     * Clicking a view inflated from RemoteViews fires its pending intent. Idling lets the launch
     * land, and the next started activity is returned, or null if nothing was started.
     */
    private Intent clickedActivity(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void requestUpdateSchedulesTheJobThatBuildsTheViews() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling everything first ensures that any pending job 2 can only come from
        // requestUpdate.
        scheduler.cancelAll();
        XWidgetProvider.requestUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = scheduler.getPendingJob(2);
        // The job's extras carry the ids of all bound widgets, which here is only 7.
        assertArrayEquals(new int[]{7}, job.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        // With the VPN state at 1 and the widget feature both bought and enabled, only the setup
        // and profile buttons remain, and the profile button opens an activity with caller_id 3.
        prefs.setVpnState(1);
        prefs.setProfilesWidgetEnabled(true);
        prefs.setPurchased(FeatureCatalog.productIds.get(FeatureCatalog.PROFILES_WIDGET), true);
        View root = runJob(job.getExtras());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnSetup).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnFeature).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnBuyProfile).getVisibility());
        assertEquals(3, clickedActivity(root, R.id.btnProfile).getIntExtra("caller_id", 0));
    }

    @Test
    public void withoutTheWidgetFeatureTheJobOffersItForSale() throws Exception {
        // Extras are built in the same form as the scheduled job's, without calling requestUpdate.
        PersistableBundle job = new PersistableBundle();
        job.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7});
        // With nothing bought or enabled, the feature offer shows and the profile button is gone.
        // The buy button opens an activity with caller_id 4 and the product id found at index 6 of
        // productIds.
        View root = runJob(job);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnFeature).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnProfile).getVisibility());
        Intent buy = clickedActivity(root, R.id.btnBuyProfile);
        assertEquals(4, buy.getIntExtra("caller_id", 0));
        assertEquals(FeatureCatalog.productIds.get(6), buy.getStringExtra("feature_product_id"));

        // Once the widget is enabled but still not bought, a warning shows, and clicking it opens
        // the same caller_id 4 screen.
        prefs.setProfilesWidgetEnabled(true);
        root = runJob(job);
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtProfileWarning).getVisibility());
        assertEquals(4, clickedActivity(root, R.id.txtProfileWarning).getIntExtra("caller_id", 0));
    }

    @Test
    public void aTappedRowAppliesItsProfile() {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(XWidgetViewsService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // onCreate followed by onDataSetChanged loads the rows, one for each stored profile.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        // The widget host marks rows as collection children and reads their click response.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        View view = row.apply(app, new FrameLayout(app));
        // The first row is Work, which matches _id order.
        assertEquals("Work", ((TextView) view).getText().toString());
        // The row's click data is read from the view tag that apply set, and its fill-in intent is
        // taken from the mFillIntent field.
        Intent fillIn = ReflectionHelpers.getField(view.getTag(16909022), "mFillIntent");

        // This rebuilds the broadcast a widget host would send: the provider's action merged with
        // the row's fill-in extras, so Work's data reaches XWidgetProvider.
        Intent tap = new Intent(app, XWidgetProvider.class).setAction("action_change_profile");
        tap.fillIn(fillIn, 0);
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        // Work stores 10051, so that app becomes "111" and 10050 is cleared to "000". The applied
        // id "1" and a toast naming Work are recorded.
        assertEquals("111", rule(10051));
        assertEquals("000", rule(10050));
        assertEquals("1", prefs.getString("profile_id_last_applied"));
        assertEquals(app.getString(R.string.profile_on_op_is_held, "Work"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapWithoutUidsAppliesNothing() {
        // The extras carry an id and a name but no uid list. Nothing is applied: 10050 keeps "100"
        // and no last-applied id is stored, though a connecting toast still names Home.
        app.sendBroadcast(new Intent(app, XWidgetProvider.class).setAction("action_change_profile")
                .putExtra("extra_profile_id", 2L).putExtra("extra_profile_name", "Home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", rule(10050));
        assertEquals("", prefs.getString("profile_id_last_applied"));
        assertEquals(app.getString(R.string.profile_on_connecting, "Home"), ShadowToast.getTextOfLatestToast());
    }
}
