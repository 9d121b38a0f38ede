// Stand-in for Google datatransport CCTDestination (the default destination).
package unnamed;

public final class Destinations {
    public static final Destinations DEFAULT = new Destinations();

    private Destinations() {
    }
}
