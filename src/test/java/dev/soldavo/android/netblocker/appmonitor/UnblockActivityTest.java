/*
 * Checks UnblockActivity, the screen opened for an app that is blocked or over its data limit.
 * Setup installs one app with uid 10077, and row writes its record into NetworkUsageProvider's
 * apps table. The open helper builds the screen with action_knock for that package. Each test
 * clicks a choice and reads the four stored flags back as a string through stored. A separate case
 * gives a reblock PendingIntent instead, and the screen finishes without building anything.
 */
package dev.soldavo.android.netblocker.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import data.NetworkUsageProvider;

import dev.soldavo.android.netblocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnblockActivityTest {
    static final String PKG = "com.example.game";
    Application app;

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("android.os.Messenger"); // VPN not running
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The uid matches the one that row stores, so the installed app and its record describe
        // the same app.
        info.applicationInfo.uid = 10077;
        info.applicationInfo.name = "Game";
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes the app as blocked on both networks with the VPN on. A limitReached of 1 sets the
     * limit flag and a data_limit_bytes of 1000, and a limitReached of 0 sets both to 0.
     */
    void row(int limitReached) {
        ContentValues v = new ContentValues();
        v.put("package", PKG);
        v.put("uid", 10077);
        v.put("name", "Game");
        v.put("use_vpn", 1);
        v.put("blocked_wifi", 1);
        v.put("blocked_mobile", 1);
        v.put("data_limit_reached", limitReached);
        v.put("data_limit_bytes", limitReached * 1000);
        app.getContentResolver().insert(NetworkUsageProvider.APPS_URI, v);
    }

    /** use_vpn, blocked_wifi, blocked_mobile, data_limit_reached of the app's row. */
    String stored() {
        // Assumes the row exists: moveToFirst is not checked before reading. Joining the four ints
        // gives strings such as "1110" for use_vpn 1, wifi 1, mobile 1 and no limit.
        try (Cursor c = app.getContentResolver().query(NetworkUsageProvider.APPS_URI, null, "package=?", new String[]{PKG}, null)) {
            c.moveToFirst();
            return "" + c.getInt(c.getColumnIndex("use_vpn")) + c.getInt(c.getColumnIndex("blocked_wifi"))
                    + c.getInt(c.getColumnIndex("blocked_mobile")) + c.getInt(c.getColumnIndex("data_limit_reached"));
        }
    }

    UnblockActivity open() {
        // action_knock and package_name are what the screen reads to choose which app to show.
        Intent intent = new Intent(app, UnblockActivity.class).setAction("action_knock").putExtra("package_name", PKG);
        UnblockActivity a = Robolectric.buildActivity(UnblockActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void blockedAppIsShownAndUnblockedForGood() {
        row(0);
        UnblockActivity a = open();
        assertEquals("Game", ((TextView) a.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals(View.VISIBLE, a.optionsView.getVisibility());
        assertTrue(a.wifiBlocked && a.mobileBlocked);
        assertEquals(-1, a.adState); // the interstitial stand-in loads no ad
        a.findViewById(R.id.btnForever).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unblocking for good clears all four flags.
        assertEquals("0000", stored());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachChoiceStoresItsResult() {
        row(0);
        UnblockActivity a = open();
        a.findViewById(R.id.btnNone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Keeping the block leaves the row as it was written.
        assertEquals("1110", stored());

        a = open();
        a.findViewById(R.id.btnOnce).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        // Intents with no action come from the screens binding to services, so they are skipped
        // until the update intent appears.
        while (sent.getAction() == null) { // the bind intents of the screens
            sent = shadowOf(app).getNextStartedService();
        }
        assertEquals("action_update_package", sent.getAction());
        assertEquals(PKG, sent.getStringExtra("package_name"));
        assertTrue(sent.getBooleanExtra("unblocked", false) && sent.getBooleanExtra("blocked_wifi", false));
        // Unblocking once only sends the update to the service, and the stored row stays the same.
        assertEquals("1110", stored());

        open().findViewById(R.id.btnForever_wifi).performClick();
        // Unblocking wifi for good clears only blocked_wifi.
        assertEquals("1010", stored());
        // Not in per-network mode (a paid feature): use_vpn marks both networks blocked.
        open().findViewById(R.id.btnForever_mobile).performClick();
        assertEquals("1100", stored());

        // Over its data limit: the other choices show, and unblocking lifts the limit too.
        app.getContentResolver().delete(NetworkUsageProvider.APPS_URI, null, null);
        row(1);
        a = open();
        assertEquals(View.VISIBLE, a.alternateOptionsView.getVisibility());
        assertEquals(View.GONE, a.optionsView.getVisibility());
        a.findViewById(R.id.btnForever).performClick();
        // Unblocking an app that is over its limit also clears data_limit_reached.
        assertEquals("0000", stored());

        // A re-block notification: the intent is sent and no screen is built.
        a = Robolectric.buildActivity(UnblockActivity.class, new Intent(app, UnblockActivity.class)
                .putExtra("package_name", PKG).putExtra("reblock_intent", android.app.PendingIntent.getService(app, 1,
                        new Intent("action_reblock_package"), android.app.PendingIntent.FLAG_IMMUTABLE))).setup().get();
        assertTrue(a.isFinishing());
        // No ad manager is created because the screen returned before building anything.
        assertNull(a.adManager);
    }
}
