/*
 * Checks what XApplication.onCreate does on each start: receiver registration, notification
 * channels, the widget refresh broadcast, the VPN restart after a shutdown and version migrations.
 * Robolectric has already run onCreate once before each test, and NewProcess resets the
 * register-once flag so that run registers afresh. The tests call onCreate again by hand to act as
 * later starts, with preferences and the apps table left from earlier steps.
 */
package dev.soldavo.android.netblocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.vpn.XVpnService;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class XApplicationTest extends NewProcess {
    /**
     * Robolectric creates this application and runs its onCreate before the test body, so the
     * start-up effects are already visible.
     */
    private final XApplication app = (XApplication) RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void startUpRegistersReceiversMakesChannelsAndRefreshesWidgets() {
        assertTrue(XReceiver.initialized);
        boolean shutdown = false, packages = false;
        // Only XReceiver registrations count; one filter must carry the shutdown action and one
        // the package-added action with the package data scheme.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof XReceiver) {
                shutdown |= w.intentFilter.hasAction(Intent.ACTION_SHUTDOWN);
                packages |= w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && w.intentFilter.hasDataScheme("package");
            }
        }
        assertTrue(shutdown && packages);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("vpn_status"));
        assertNotNull(nm.getNotificationChannel("app_monitor"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        // A first start with no stored version saves the running build's version code, 1 here.
        assertEquals("1", prefs.getString("version_code"));
        // No VPN state was set, so the start must not launch any service.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void shutdownWhileOnThenNextStartRestartsTheVpn() {
        prefs.setVpnState(1);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // A shutdown while the state is 1 stores 3 for the next start.
        assertEquals(3, prefs.getVpnState());

        // A second onCreate acts as the next boot; state 3 makes it start XVpnService with the
        // start action.
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XVpnService.class.getName(), started.getComponent().getClassName());
        assertEquals("action_start_vpn", started.getAction());
    }

    @Test
    public void migrationsRunOnceInOrderForEachVersionCrossed() {
        // Both packages are put into the package manager before the migrations run, so those steps
        // see them as installed.
        for (String pkg : new String[]{"dev.example.android.applocker", "dev.example.android.filelocker"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // The build claims version 48 against a stored 24, so only migration steps above 24 and up
        // to 48 should run on the next start.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.versionCode = 48;
        prefs.putString("version_code", "24");
        addApp("0root", 0, -1);
        addApp("android", 1000, -1);
        // The group id refers to no row in the groups table.
        addApp("com.example.grouped", 10100, 7); // group 7 does not exist
        app.onCreate();
        assertEquals("48", prefs.getString("version_code"));
        assertEquals("", prefs.getString("show_donate_tip")); // 17: not crossed
        assertEquals("true", prefs.getString("show_other_apps")); // 25 hides, then 48 shows
        assertEquals("true", prefs.getString("show_ads")); // 35, 43: nothing bought
        assertEquals(-1, groupOf("com.example.grouped")); // 47: MigrationTask
        // Without step 84, the uid 0 row is still there.
        assertEquals(-1, groupOf("0root")); // 84 not crossed yet

        // Moving from 48 to 93 runs only the steps in that range, against the state left by the
        // first pass.
        self.versionCode = 93;
        app.onCreate();
        assertEquals("true", prefs.getString("app_monitor_show_settings_guide_dialog")); // 49, 51
        assertEquals("true", prefs.getString("app_limit_show_guide")); // 71
        assertEquals(-2, groupOf("0root")); // 84: row dropped
        assertEquals(-1, groupOf("android")); // 86 is for other build flavours only

        // A third start at the same version runs no step, so these user choices must survive it.
        prefs.setShowChangelog(false);
        prefs.setShowOtherApps(false);
        app.onCreate();
        assertEquals("false", prefs.getString("show_changelog"));
        assertEquals("false", prefs.getString("show_other_apps"));
        assertEquals("93", prefs.getString("version_code"));
    }

    /**
     * Inserts one row into the apps table through the provider, with the given package, uid and
     * group id.
     */
    private void addApp(String pkg, int uid, int group) {
        ContentValues v = new ContentValues();
        v.put("package", pkg);
        v.put("uid", uid);
        v.put("app_group_id", group);
        app.getContentResolver().insert(NetworkUsageProvider.APPS_URI, v);
    }

    /**
     * Returns -2 when the package has no row, so a dropped row is told apart from a group id of
     * -1.
     */
    private long groupOf(String pkg) {
        try (Cursor c = app.getContentResolver().query(NetworkUsageProvider.APPS_URI,
                new String[]{"app_group_id"}, "package=?", new String[]{pkg}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -2;
        }
    }
}
