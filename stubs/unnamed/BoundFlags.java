// Stand-in for androidx.recyclerview ViewBoundsCheck.BoundFlags: compares a child's bounds with the parent's.
package unnamed;

public class BoundFlags {
    private static final int CVS_PVS_POS = 0;
    private static final int CVS_PVE_POS = 4;
    private static final int CVE_PVS_POS = 8;
    private static final int CVE_PVE_POS = 12;

    public int flags;
    public int parentStart;
    public int parentEnd;
    public int childStart;
    public int childEnd;

    private static int compare(int x, int y) {
        if (x > y) {
            return 1; // GT
        }
        if (x == y) {
            return 2; // EQ
        }
        return 4; // LT
    }

    public boolean matches() {
        if ((flags & (0x7 << CVS_PVS_POS)) != 0 && (flags & (compare(childStart, parentStart) << CVS_PVS_POS)) == 0) {
            return false;
        }
        if ((flags & (0x7 << CVS_PVE_POS)) != 0 && (flags & (compare(childStart, parentEnd) << CVS_PVE_POS)) == 0) {
            return false;
        }
        if ((flags & (0x7 << CVE_PVS_POS)) != 0 && (flags & (compare(childEnd, parentStart) << CVE_PVS_POS)) == 0) {
            return false;
        }
        if ((flags & (0x7 << CVE_PVE_POS)) != 0 && (flags & (compare(childEnd, parentEnd) << CVE_PVE_POS)) == 0) {
            return false;
        }
        return true;
    }
}
