/*
 * Robolectric shadow for VpnService.Builder, swapped in by @Config in the service tests. Each
 * setter returns the builder it shadows, so the service's chained calls keep working. The
 * routed-package list is static, so it outlives any one builder and must be cleared before each
 * set-up, which consentGiven does.
 */
package dev.soldavo.android.netblocker.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Plays the device's part for VpnService.Builder: records the apps the app routes into the
 * interface (unknown packages throw, as on a device) and hands back an empty file as the
 * interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Shared by every builder and every test, and kept in the order the service added the
     * packages.
     */
    public static final List<String> allowed = new ArrayList<>();
    @RealObject VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws Exception {
        // getApplicationInfo throws NameNotFoundException for a package the shadow package manager
        // does not know, so an uninstalled name never reaches the list.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        // An empty file: the updater reads the end of the stream and stops.
        java.io.File tun = java.io.File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
