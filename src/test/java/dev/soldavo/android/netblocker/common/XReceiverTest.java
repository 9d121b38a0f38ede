/*
 * Sends system broadcasts to XReceiver and checks what it writes to preferences and to the apps
 * table. The trial deadline is kept in two forms, a wall-clock time and a time on the since-boot
 * clock; boot derives the since-boot form from the wall form, a clock change and a shutdown derive
 * the wall form from the since-boot one, and remaining time is never allowed to grow. Package
 * broadcasts add, refresh and remove rows keyed by package, label packages that share a uid, and
 * keep rows across updates.
 */
package dev.soldavo.android.netblocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import data.NetworkUsageProvider;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class XReceiverTest extends NewProcess {
    /**
     * Preference key for the trial deadline on the wall clock.
     */
    private static final String WALL = "free_trial_expired_time";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    /** The wall clock runs on during the test; it must be read near the broadcast. */
    private static void assertNear(long expected, long actual) {
        // Allows 2 seconds between the expected and stored times.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 2000);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast before the test reads preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootClockChangeAndShutdownKeepTheTrialDeadlineOnBothClocks() {
        // Sets a deadline 60 seconds ahead on the wall clock, with the VPN state at 1.
        prefs.putString(WALL, String.valueOf(System.currentTimeMillis() + 60_000));
        prefs.setVpnState(1);
        send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        send(Intent.ACTION_BOOT_COMPLETED);
        // Boot turns the 60 seconds left into a since-boot deadline of elapsedRealtime plus
        // 60,000.
        assertNear(SystemClock.elapsedRealtime() + 60_000, prefs.getFreeTrialExpiredTimeSinceBoot());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The stored wall value is overwritten with 0, so the expected result can only come from
        // the since-boot deadline.
        prefs.putString(WALL, "0"); // the wall deadline no longer fits the clock
        send(Intent.ACTION_TIME_CHANGED);
        // 10 of the 60 seconds have passed on the since-boot clock, so the new wall deadline is
        // now plus 50,000.
        assertNear(System.currentTimeMillis() + 50_000, prefs.getLong(WALL));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // 20 more seconds leave 30 on the since-boot clock; shutdown writes them back as now plus
        // 30,000 and moves VPN state 1 to 3.
        send(Intent.ACTION_SHUTDOWN);
        assertNear(System.currentTimeMillis() + 30_000, prefs.getLong(WALL));
        assertEquals(3, prefs.getVpnState());
    }

    @Test
    public void trialClockArithmeticNeverGivesTimeBack() {
        // A negative wall time and one a second in the past both mean no time left, so the
        // since-boot deadline equals the current elapsedRealtime rather than falling below it.
        for (long wall : new long[]{-5, System.currentTimeMillis() - 1000}) {
            prefs.putString(WALL, String.valueOf(wall));
            send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
            assertEquals(SystemClock.elapsedRealtime(), prefs.getFreeTrialExpiredTimeSinceBoot());
        }
        // A since-boot deadline 1 ms in the past becomes a wall deadline of now, not one in the
        // past.
        prefs.putString("free_trial_expired_time_since_boot", String.valueOf(SystemClock.elapsedRealtime() - 1));
        send(Intent.ACTION_TIME_CHANGED);
        assertNear(System.currentTimeMillis(), prefs.getLong(WALL));

        // With the since-boot value empty, shutdown still writes a wall deadline of now; VPN state
        // 2 stays as it is, since only 1 changes to 3.
        prefs.putString("free_trial_expired_time_since_boot", "");
        prefs.setVpnState(2);
        send(Intent.ACTION_SHUTDOWN);
        assertNear(System.currentTimeMillis(), prefs.getLong(WALL));
        assertEquals(2, prefs.getVpnState());
    }

    /**
     * Registers a package with the given uid and label in the shadow package manager, which the
     * receiver reads when a broadcast arrives.
     */
    private void install(String pkg, int uid, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Package broadcasts carry the package as a package: data URI, plus the replacing flag that
     * marks an update.
     */
    private void sendPackage(String action, String pkg, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        app.sendBroadcast(intent.putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the match count, then for the first match uid, name, launchable flag and summary;
     * "0" means no row.
     */
    private String row(String pkg) {
        try (Cursor c = app.getContentResolver().query(NetworkUsageProvider.APPS_URI,
                new String[]{"uid", "name", "is_launchable", "summary"}, "package=?", new String[]{pkg}, null)) {
            return c.getCount() + (c.moveToFirst() ? ":" + c.getInt(0) + "," + c.getString(1) + "," + c.getInt(2) + "," + c.getString(3) : "");
        }
    }

    @Test
    public void packageAddedChangedRemovedUpdateTheAppsTable() {
        install("com.example.foo", 10123, "Foo");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.foo", false);
        // A package with no launcher activity gets is_launchable 0, and a uid used by one package
        // gets no summary.
        assertEquals("1:10123,Foo,0,null", row("com.example.foo"));

        install("com.example.foo", 10123, "Foo 2");
        ComponentName main = new ComponentName("com.example.foo", "com.example.foo.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The changed broadcast rereads both the new label and the launcher filter added above.
        sendPackage(Intent.ACTION_PACKAGE_CHANGED, "com.example.foo", false);
        assertEquals("1:10123,Foo 2,1,null", row("com.example.foo"));

        shadowOf(app.getPackageManager()).deletePackage("com.example.foo");
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.foo", false);
        assertEquals("0", row("com.example.foo"));
    }

    @Test
    public void sharedUidsAreLabelledAndUpdatesKeepTheRow() {
        install("com.example.a", 10200, "A");
        install("com.example.b", 10200, "B");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.a", false);
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.b", false);
        // Two packages on one uid both get a summary naming that uid.
        assertEquals("1:10200,A,0,UID=10200", row("com.example.a"));

        // A removal with the replacing flag is an update, so the row stays and the following add
        // refreshes it.
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.b", true); // an update: row kept
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.b", true);
        assertEquals("1:10200,B,0,UID=10200", row("com.example.b"));
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.b", false);
        // Once b is really removed, a is alone on the uid and its summary becomes empty rather
        // than null.
        assertEquals("1:10200,A,0,", row("com.example.a"));

        // The app's own package never gets a row.
        sendPackage(Intent.ACTION_PACKAGE_ADDED, app.getPackageName(), false); // own package ignored
        assertEquals("0", row(app.getPackageName()));
    }
}
