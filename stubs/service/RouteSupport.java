// Stand-in for the API-33 availability check before IpPrefix / excludeRoute (a no-op).
package service;

public final class RouteSupport {
    private RouteSupport() {
    }

    public static void ensureAvailable() {
    }
}
