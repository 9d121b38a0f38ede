// Stand-in for androidx.recyclerview ViewBoundsCheck.BoundFlags: the app checks no child bounds, so nothing matches.
package unnamed;

public class BoundFlags {
    public int flags;
    public int parentStart;
    public int parentEnd;
    public int childStart;
    public int childEnd;

    public boolean matches() {
        return false;
    }
}
