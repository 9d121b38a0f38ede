/*
 * Static helpers for the XVpnService tests. install registers a package with the shadow package
 * manager, and app also inserts its row through NetworkUsageProvider. deliver replays the service
 * intent the code under test queued, then idles the main and handler loopers until the service's
 * set-up ends. The uid rule in install and app is also computed by the tests for removal
 * broadcasts, so all three places must agree.
 */
package dev.soldavo.android.netblocker.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import data.NetworkUsageProvider;

/** Plays Android around the tests: installed apps, rows in the apps table, delivering service intents. */
public final class VpnTestSupport {
    private VpnTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Consent already given (the Builder is the shadow's); the routed list is emptied. */
    public static void consentGiven() {
        ShadowVpnService.setPrepareResult(null);
        ShadowVpnBuilder.allowed.clear();
    }

    public static void install(String pkg, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Gives 10100 plus the low 8 bits of the name's hash, so 10100 to 10355; two names whose
        // hashes share those bits get the same uid.
        info.applicationInfo.uid = 10100 + (pkg.hashCode() & 0xff);
        if (internet) {
            info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        }
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** An installed app with its row: use_vpn, blocked_wifi, blocked_mobile. */
    public static void app(String pkg, int all, int wifi, int mobile) {
        install(pkg, true);
        ContentValues v = new ContentValues();
        v.put("package", pkg);
        v.put("uid", 10100 + (pkg.hashCode() & 0xff));
        v.put("use_vpn", all);
        v.put("blocked_wifi", wifi);
        v.put("blocked_mobile", mobile);
        app().getContentResolver().insert(NetworkUsageProvider.APPS_URI, v);
    }

    /** Delivers the next intent the app sent to a service, as Android would, and runs the setup. */
    public static ServiceController<XVpnService> deliver(ServiceController<XVpnService> c) {
        // Takes the intent off the shadow's queue, so each started service is replayed only once;
        // with none queued this is null.
        Intent intent = shadowOf(app()).getNextStartedService();
        // Only the first delivery builds and creates the service; later ones reuse the given
        // controller, so fields set on that service carry over.
        if (c == null) {
            c = Robolectric.buildService(XVpnService.class, intent).create();
        }
        c.withIntent(intent).startCommand(0, 1);
        // Loops at most 20 times while settingUp holds, about 20 s of handler time; a set-up still
        // running after that is not awaited.
        for (int i = 0; i < 20 && c.get().settingUp; i++) {
            ShadowLooper.idleMainLooper();
            // A re-setup waits up to 2 s for the old interface.
            shadowOf(c.get().handlerThread.getLooper()).idleFor(Duration.ofSeconds(1));
        }
        ShadowLooper.idleMainLooper();
        return c;
    }

    public static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }
}
