// Stand-in for the SDK helper around IpPrefix(InetAddress, prefixLength) and VpnService.Builder.excludeRoute (API 33).
package routing;

import android.net.IpPrefix;
import android.net.VpnService;
import android.os.Build;

import java.net.Inet4Address;
import java.net.Inet6Address;

public final class IpPrefixCompat {
    private IpPrefixCompat() {
    }

    /** A single host: /32. */
    public static IpPrefix fromInet4Address(Inet4Address address) {
        return new IpPrefix(address, 32);
    }

    /** A single host: /128. */
    public static IpPrefix fromInet6Address(Inet6Address address) {
        return new IpPrefix(address, 128);
    }

    public static void excludeRoute(VpnService.Builder builder, IpPrefix prefix) {
        if (Build.VERSION.SDK_INT >= 33) {
            builder.excludeRoute(prefix);
        }
    }
}
