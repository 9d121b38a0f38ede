// Stand-in for the R8 API outline's API-33 availability check before IpPrefix / excludeRoute (a no-op).
package service;

public final class RouteSupport {
    private RouteSupport() {
    }

    public static void ensureAvailable() {
    }
}
