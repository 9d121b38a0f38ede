// Stand-in for Play services base Versions: a class-init marker read by DispatchRunnable kind 16.
package unnamed;

public final class Versions {
    public static int initMarker = 0;

    private Versions() {
    }
}
